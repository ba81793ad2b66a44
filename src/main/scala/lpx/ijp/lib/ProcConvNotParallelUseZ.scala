/*
 * Processes a stack slice by slice on one thread, passing each slice's z to procSliWithZ; a lone
 * slice gets the default z of -1.
 */
package lpx.ijp.lib

import UtilImg._

import ij.ImageStack
import ij.process.ImageProcessor

trait ProcConvNotParallelUseZ extends ProcBase {
  def procSliWithZ(ip: ImageProcessor, z: Int = -1): ImageProcessor

  override def procStk(ist: ImageStack) = ist2istZSingleThr(ist, procSliWithZ _)
  override def procSli(ip: ImageProcessor) = procSliWithZ(ip)
}
