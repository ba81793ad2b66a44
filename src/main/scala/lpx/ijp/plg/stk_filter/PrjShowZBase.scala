/*
 * Shared output step for projections: a subclass supplies the result and its z processor, and
 * showZ decides whether the stack holds both or only the result.
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack

import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.ImgPrj.ResultWithZ
import lpx.ijp.lib.UtilImg.{ips2ist, ip2ist}

abstract class PrjShowZBase(showZ: Boolean) extends ProcStk {
  def ist2resultWithZ(ist: ImageStack): ResultWithZ
  def procStk(ist: ImageStack): ImageStack = {
    val ResultWithZ(ipRes, ipZ) = ist2resultWithZ(ist)
    if (showZ) ips2ist(Array(ipRes, ipZ), Array("res", "z"))
    else ip2ist(ipRes)
  }
}
