/*
 * Maps every slice through procSliWithZ together with its z index using ist2istZ; a slice
 * processed alone through procSli receives the default z of -1.
 */
package lpx.ijp.lib

import UtilImg._

import ij.ImageStack
import ij.process.ImageProcessor

/** [[lpx.ijp.lib.ProcConv]] の変種で， procSli が z 情報を要求するもの。 */
trait ProcConvUseZ extends ProcBase {
  def procSliWithZ(ip: ImageProcessor, z: Int = -1): ImageProcessor

  override def procStk(ist: ImageStack) = ist2istZ(ist, procSliWithZ _)
  override def procSli(ip: ImageProcessor) = procSliWithZ(ip)
}
