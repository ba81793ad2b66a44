/*
 * Reduces a stack with the library width projection and passes showZ to the base class.
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack
import lpx.ijp.lib.ImgPrj.prjWidthWithZ
class IntPrjWidth(showZ:Boolean) extends PrjShowZBase(showZ) {
  def titlePostfix = mkTitle("width")
  def ist2resultWithZ(ist:ImageStack) = prjWidthWithZ(ist)
}
