/*
 * Turns two rows of a slice into a 2-D scatter image. The values in row idxForX and row idxForY
 * are each scaled linearly onto genNumX by genNumY bins. Each point is then drawn with drawFunc,
 * which is chosen by the drawing mode. num counts the points that land in a bin. coor stores the
 * source column, and idx stores that column's value from row idxForD.
 */
package lpx.ijp.plg.measure

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg

class ScatterPlot2dGenerator(genNumX: Int, genNumY: Int, idxForX: Int, idxForY: Int, bg: Float, drawing: Symbol, _idxForD: Int) extends ProcConv {

  /**
   * When several points land in the same bin, coor and idx keep the value of the last point drawn,
   * while num adds them all.
   */
  private val drawFunc: (Int, Int, ImageProcessor, Int, ImageProcessor, Int) => Unit = drawing match {
    case 'num => (tgtX, tgtY, tgtIp, srcX, srcIp, idxForD) => {
      tgtIp.setf(tgtX, tgtY, tgtIp.getf(tgtX, tgtY) + 1)
    }
    case 'coor => (tgtX, tgtY, tgtIp, srcX, srcIp, idxForD) => {
      tgtIp.setf(tgtX, tgtY, srcX)
    }
    case 'idx => (tgtX, tgtY, tgtIp, srcX, srcIp, idxForD) => {
      tgtIp.setf(tgtX, tgtY, srcIp.getf(srcX, idxForD))
    }
  }

  override val titlePostfix = mkTitle("sp2g", idxForX, idxForY, bg, drawing, _idxForD)

  override def procSli(ip: ImageProcessor): ImageProcessor = {
    val (width, height) = UtilImg.dim(ip)
    // A negative index counts up from the bottom row. For example, with a height of 5, -1 becomes
    // row 4.
    val idxForD = if (_idxForD < 0) height + _idxForD else _idxForD

    val (arrX, arrY) = {
      val arrX = 0 until width map { x => ip.getf(x, idxForX) }
      // Both rows are read across the full width, so there is one point per column.
      val arrY = 0 until width map { x => ip.getf(x, idxForY) }
      (arrX, arrY)
    }
    val (minX, maxX, minY, maxY, widthX, widthY) = {
      val minX = arrX.min
      val maxX = arrX.max
      val minY = arrY.min
      val maxY = arrY.max
      (minX, maxX, minY, maxY, maxX - minX, maxY - minY)
    }

    // When every x value is the same, all points go to the middle bin, genNumX/2, which avoids
    // dividing by zero.
    val toPosX: Float => Int = if (widthX == 0) {
      val v = genNumX / 2;
      { x => v }
    } else {
      // For example, with minX=0, maxX=10 and genNumX=256, x=5 maps to bin 128, and x=10 maps to
      // 256, which is clamped to 255.
      val scale = (1f / widthX) * genNumX;
      { x => math.round(math.min(math.max(scale * (x - minX), 0f), genNumX - 1)) }
    }
    val toPosY: Float => Int = if (widthY == 0) {
      val v = genNumY / 2;
      { x => v }
    } else {
      val scale = (1f / widthY) * genNumY;
      { x => math.round(math.min(math.max(scale * (x - minY), 0f), genNumY - 1)) }
    }

    val ipDst = ImgF.mk(genNumX, genNumY)
    // Every bin starts at bg, so num mode counts upward from bg.
    0 until genNumX * genNumY foreach { i => ipDst.setf(i, bg) }

    for (i <- 0 until arrX.size) {
      val (px, py) = (toPosX(arrX(i)), toPosY(arrY(i)))
      drawFunc(px, py, ipDst, i, ip, idxForD)
    }

    ipDst
  }

}
