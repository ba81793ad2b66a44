/*
 * Feeds procStkVct either the whole stack, as one vector per pixel, or each slice alone as a
 * one-slice stack.
 */
package lpx.ijp.plg.round_vct

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{ProcStk, UtilImg}

abstract class ProcStkDimTypeBase(dimType: Symbol) extends ProcStk {
  def procStkVct(ist: ImageStack): ImageProcessor

  final def procStk(ist: ImageStack) = dimType match {
    case 'xyVector => UtilImg.ip2ist(procStkVct(ist))
    case 'xyScalar => UtilImg.ist2ist(ist, ip => procStkVct(UtilImg.ip2ist(ip)))
  }
}
