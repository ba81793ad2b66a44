/*
 * Reduces a stack via a library projection, and pos picks its first or last variant.
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack
import lpx.ijp.lib.ImgPrj.prjFirstBottomWithZ
import lpx.ijp.lib.ImgPrj.prjLastBottomWithZ
class IntPrjBottom(pos:Symbol,showZ:Boolean) extends PrjShowZBase(showZ) {
  def titlePostfix = mkTitle("bottom",pos)
  /**
   * Only 'first and 'last match; any other Symbol throws a MatchError.
   */
  def ist2resultWithZ(ist:ImageStack) = pos match {
    case 'first=>prjFirstBottomWithZ(ist)
    case 'last=>prjLastBottomWithZ(ist)
  }
}
