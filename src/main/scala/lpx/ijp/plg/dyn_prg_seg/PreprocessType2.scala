/*
 * Scores every interior pixel by tracing from it and writing the chosen PreprocessTraced measure
 * into a float image of the same size. Border pixels are never visited, and with aboveZero set,
 * pixels of 0 or less are skipped as well. Each visited pixel runs a full four-arm trace.
 */
package lpx.ijp.plg.dyn_prg_seg

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.ProcConv

class PreprocessType2(aboveZero: Boolean, maxTrace: Int, draw: Symbol)
    extends ProcConv {

  override def titlePostfix = mkTitle("dpsPre2", aboveZero, maxTrace, draw)

  override def procSli(ip: ImageProcessor) =
    ImgF.mkRet(ip) { ipRet =>
      val (numX, numY) = UtilImg.dim(ip)
      require(numX >= 2 && numY >= 2, "1d image not supported")

      for {
        y <- 1 until (numY - 1)
        x <- 1 until (numX - 1)
      } {
        if (aboveZero && !(ip.getf(x, y) > 0)) {
          // blank pixel
        } else {
          val ppTraced = PreprocessTracer.trace(ip, x, y, maxTrace, aboveZero)
          ipRet.setf(x, y, ppTraced.get(ip, draw))
        }
      }
    }
}
