/*
 * Maximum projection that supplies the max-with-z result, which the shared base turns into one or
 * two slices.
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack

import lpx.ijp.lib.ImgPrj.{prjMaxWithZ, ResultWithZ}

final class IntPrjMax(showZ: Boolean) extends PrjShowZBase(showZ) {
  override def titlePostfix=  mkTitle("max")
  def ist2resultWithZ(ist: ImageStack): ResultWithZ =
    prjMaxWithZ(ist)
}
