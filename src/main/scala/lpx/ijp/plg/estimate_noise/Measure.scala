/*
 * Reduces an image stack to one slice of per-square scores. It can first subtract the stack's
 * average projection, then slides a sqSize square in step-pixel strides. Each square's cropped
 * sub-stack is scored from its Zncc correlations. The result can be padded back to the input size.
 */
package lpx.ijp.plg.estimate_noise

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF.mkRet
import lpx.ijp.lib.ProcStkToSli
import lpx.ijp.lib.UtilImg.dim
import lpx.ijp.lib.registration.similarities.Zncc
import lpx.ijp.plg.crop.Crop
import lpx.ijp.plg.lines_angle.Map
import lpx.ijp.plg.stk_corr.{Modes, SubtByProjStk}
import lpx.ijp.lib.ImgPrj

final class Measure(preSubtAvgT: Boolean, sqSize: Int, step: Int, addPad: Boolean) extends ProcStkToSli {
  def titlePostfix = mkTitle(Seq("en", preSubtAvgT, sqSize, step))
  def procStkToSli(ist: ImageStack): ImageProcessor = {
    val istTgt = if (preSubtAvgT) new SubtByProjStk(ImgPrj.avg)(ist) else ist
    val ipResult = calc(istTgt)
    if (addPad) pad(ist, ipResult) else ipResult
  }

  private def pad(istBase: ImageStack, ipResult: ImageProcessor): ImageProcessor = {
    val (w, h, _) = dim(istBase)
    val (dstX, dstY) = dim(ipResult)
    // Offsetting by half the square puts each score at its square's center; for example, sqSize 64
    // moves result (0,0) to (32,32).
    val padPre = sqSize / 2
    mkRet(w, h) {
      ipPadded =>
        // Pixels not covered by any square keep the value -1.
        ipPadded.setValue(-1.0)
        ipPadded.resetRoi()
        ipPadded.fill()
        for (y <- 0 until dstY; x <- 0 until dstX) {
          ipPadded.setf(x + padPre, y + padPre, ipResult.getf(x, y))
        }
    }
  }

  private def calc(ist: ImageStack) = {
    mkRet(Map.calcSqNumXy(ist, sqSize, step)) {
      ipDst =>
        val (w, h) = dim(ipDst)
        val cropperBase = Crop.init(ist)
        for (yi <- 0 until h; y = yi * step) {
          for (xi <- 0 until w; x = xi * step) {
            val corrs = new Modes.DeltaT(Zncc).get(cropperBase.update0(x, y).update1(x + sqSize - 1, y + sqSize - 1).procStk)
            // Combines entries 1 and 2 of corrs as 1 - 2*c1 + c2; for example, 0.9 and 0.8 give
            // 0.0.
            ipDst.setf(xi, yi, (1.0 - 2 * corrs(1) + corrs(2)).toFloat)
          }
        }
    }
  }
}
