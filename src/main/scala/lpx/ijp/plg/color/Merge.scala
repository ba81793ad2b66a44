package lpx.ijp.plg.color

import java.awt.Color._
import ij.ImageStack
import ij.process.ColorProcessor
import lpx.ijp.lib.{ ImgC, UtilImg }

object Merge {
  /** OverlayRgb two RGB image stacks of possibly different sizes. For every pixel position, if the RGB
    * value from `istB` is black, the RGB value from `istA` is adopted; otherwise, the RGB value from `istB` is adopted
    * (even if the RGB value from `istA` is not black).
    *
    * @return an image stack whose size is the larger of the two input image stacks in each dimension
    */
  def overlayRgb(istA: ImageStack, istB: ImageStack): ImageStack = {
    require(ImgC is istA, "istA must be color")
    require(ImgC is istB, "istB must be color")

    val (numXA, numYA, numZA) = UtilImg dim istA
    val (numXB, numYB, numZB) = UtilImg dim istB

    // Each dimension takes the larger input, e.g. A of 4x4x1 and B of 2x6x3 give 4x6x3.
    ImgC.mkFilledIstRet(numXA max numXB, numYA max numYB, numZA max numZB)(istDst => {
      val (ipsA, ipsB, ipsDst) = (UtilImg ist2ips istA, UtilImg ist2ips istB, UtilImg ist2ips istDst)

      // A is copied first so that B, written after it, takes precedence wherever the two overlap.
      for (z <- 0 until numZA) {
        val (ipDst, ipA) = (ipsDst(z), ipsA(z))
        var x, y = 0; while (y < numYA) { x = 0; while (x < numXA) {
          ipDst.set(x, y, ipA.get(x, y))
        ; x += 1 }; y += 1}
      }

      for (z <- 0 until numZB) {
        val (ipDst, ipB) = (ipsDst(z), ipsB(z))
        var x, y = 0; while (y < numYB) { x = 0; while (x < numXB) {
          // Only exact black (0,0,0) in B lets A show through. Any other colour, even a near-black
          // one, replaces A.
          if (ipB.asInstanceOf[ColorProcessor].getColor(x, y) != BLACK) ipDst.set(x, y, ipB.get(x, y))
        ; x += 1 }; y += 1}
      }
    })
  }
}
