/*
 * Runs procPaddedStk inside ImgPad.XyzZero.withPad with padSize, which supplies the padded stack;
 * a lone slice is wrapped and processed the same way.
 */
package lpx.ijp.lib

import ij.ImageStack
import ij.process.ImageProcessor

abstract class ProcPaddedStk
(padSize: Int) extends ProcBase {
  def procPaddedStk(istPad: ImageStack): ImageStack

  final def procStk(ist: ImageStack) =
    ImgPad.XyzZero.withPad(ist, padSize)(istPad => this.procPaddedStk(istPad))
  final def procSli(ip: ImageProcessor) = procSliUsingProcStk(ip)
}
