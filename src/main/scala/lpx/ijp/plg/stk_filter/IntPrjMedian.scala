/*
 * Reduces a stack with the library median projection and passes showZ to the base class.
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack
import lpx.ijp.lib.ImgPrj.prjMedianWithZ
class IntPrjMedian(showZ:Boolean) extends PrjShowZBase(showZ) {
  def titlePostfix = mkTitle("med")
  def ist2resultWithZ(ist:ImageStack) = prjMedianWithZ(ist)
}
