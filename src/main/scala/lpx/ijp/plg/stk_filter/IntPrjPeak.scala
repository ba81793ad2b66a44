/*
 * Reduces a stack via a library peak projection, and pos picks its first or last variant.
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack
import lpx.ijp.lib.ImgPrj.prjFirstPeakWithZ
import lpx.ijp.lib.ImgPrj.prjLastPeakWithZ
class IntPrjPeak(pos:Symbol,showZ:Boolean) extends PrjShowZBase(showZ) {
  def titlePostfix = mkTitle("peak",pos)
  /**
   * Only 'first and 'last match; any other Symbol throws a MatchError.
   */
  def ist2resultWithZ(ist:ImageStack) = pos match {
    case 'first=>prjFirstPeakWithZ(ist)
    case 'last=>prjLastPeakWithZ(ist)
  }
}
