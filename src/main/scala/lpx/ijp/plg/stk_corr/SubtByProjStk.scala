/*
 * Builds a new stack by subtracting one projection of the input, chosen by imgPrjMode, from each
 * slice.
 */
package lpx.ijp.plg.stk_corr

import lpx.ijp.lib.{UtilImg, ImgPrj, ImgF, ProcStk}
import ij.ImageStack
import ij.process.Blitter

/**
 * Subtract a projection of the stack from every slice.
 */
final class SubtByProjStk(imgPrjMode: Int) extends ProcStk {
  def titlePostfix = mkTitle(imgPrjMode)

  def procStk(ist: ImageStack) = {
    // The projection is computed once from the unchanged input and reused for every slice.
    val ipAvg = ImgPrj.procStk(ist, imgPrjMode)
    UtilImg.ist2ist(
      ist,
      ip => {
        val ip1 = ImgF asType(ip, false)
        UtilImg.blitter(ip1, ipAvg, Blitter.SUBTRACT)
      }
    )
  }
}
