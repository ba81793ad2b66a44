/*
 * Reduces a stack to a one-row image. If preSubtAvg is set, the per-pixel average is first
 * subtracted from every slice. The chosen mode then turns the slices into similarity values, one
 * pixel each, left to right.
 */
package lpx.ijp.plg.stk_corr

import lpx.ijp.lib.{ImgF, ImgPrj, ProcStkToSli}
import ij.ImageStack
import ij.process.ImageProcessor

final class StkCorr(
  mode: Modes.Base,
  preSubtAvg: Boolean) extends ProcStkToSli {

  def titlePostfix =
    mkTitle("stkCorr", mode.name, preSubtAvg)

  def procStkToSli(ist: ImageStack): ImageProcessor = {
    val istSrc = if (preSubtAvg) {
      new SubtByProjStk(ImgPrj.avg) apply ist
    } else {
      ist
    }

    val corrs = mode get istSrc
    // Width equals the number of values: a 5-slice stack gives 5 pixels for DeltaT and From0, and
    // 4 for Neighbor.
    ImgF.mkRet(corrs.length, 1)(
      ipDst => {
        for (x <- 0 until ipDst.getWidth)
          ipDst.setf(x, 0, corrs(x))
      }
    )
  }
}
