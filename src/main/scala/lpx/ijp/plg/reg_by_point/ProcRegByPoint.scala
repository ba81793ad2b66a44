/*
 * Moves each slice onto a larger canvas so that its own point lands on the canvas centre, which
 * lines up all slices on their points.
 */
package lpx.ijp.plg.reg_by_point

import ij.process.ImageProcessor
import lpx.ijp.lib.ProcConvUseZ
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.ImgBase

class ProcRegByPoint(points: Array[(Int, Int)]) extends ProcConvUseZ {
  override def titlePostfix = "regByPoint"

  override def procSliWithZ(ipSrc: ImageProcessor, z: Int): ImageProcessor = {
    require(z >= 0)
    
    val (srcWidth, srcHeight) = UtilImg.dim(ipSrc)
    // Twice the size minus one lets any point from 0 to n-1 reach the centre n-1 with the whole
    // slice still on the canvas; width 5 gives 9, and px=0 shifts by 4.
    val dstWidth  = 2 * srcWidth  - 1
    val dstHeight = 2 * srcHeight - 1
    
    ImgBase(ipSrc).mkRet((dstWidth, dstHeight), ipDst => {
      // shift so that the slice's point lands at the center of the enlarged canvas
      val (px, py) = points(z)
      val shiftX = srcWidth  - px - 1
      val shiftY = srcHeight - py - 1

      for (y <- 0 until srcHeight; x <- 0 until srcWidth) {
        ipDst.set(x + shiftX, y + shiftY, ipSrc.get(x, y))
      }
    })
  }
}
