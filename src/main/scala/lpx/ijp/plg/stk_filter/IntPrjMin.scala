/*
 * Minimum projection that supplies the min-with-z result; the base class decides whether the z
 * slice is shown.
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack

import lpx.ijp.lib.ImgPrj.{prjMinWithZ, ResultWithZ}

class IntPrjMin(showZ: Boolean) extends PrjShowZBase(showZ) {
  override def titlePostfix=  mkTitle("min")
  def ist2resultWithZ(ist: ImageStack): ResultWithZ = prjMinWithZ(ist)
}
