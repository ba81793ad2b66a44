/*
 * Holds the index pairs from the alignment and derives coordinates, running distances, text lines
 * and a merged image from them. xy0xy1s resolves each pair to the center points of both feature
 * vectors, and the other members read from it. Pairs arrive in backtracking order, so the first
 * entry belongs to the last feature vectors.
 */
package lpx.ijp.plg.root_cell_size.elong_dyn_prog

import java.awt.Color
import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.rng.RngBase

private case class Matching(
    pairs: Array[(Int, Int)],
    fvs0: Array[FeatureVector],
    fvs1: Array[FeatureVector]) {

  val xy0xy1s = (for ((i0, i1) <- pairs) yield {
    val (FeatureVector(_, x0, y0), FeatureVector(_, x1, y1)) = (fvs0(i0), fvs1(i1))
    (x0, y0, x1, y1)
  }).toArray

  def getDistFromQc = {
    // Running path lengths start from the head, so the first row is always (0, 0, 0). For example,
    // points (0,0) then (3,4) give dist0 values 0 then 5.
    var (x0pre, y0pre, x1pre, y1pre) = xy0xy1s.head
    var dist0, dist1 = 0.0
    (for ((x0, y0, x1, y1) <- xy0xy1s) yield {
      dist0 += math.hypot(x0 - x0pre, y0 - y0pre)
      dist1 += math.hypot(x1 - x1pre, y1 - y1pre)
      x0pre = x0
      y0pre = y0
      x1pre = x1
      y1pre = y1
      (dist0, dist1, dist1 - dist0)
    }).toArray
  }

  def toStrs = xy0xy1s map {
    case (x0, y0, x1, y1) =>
      "%s %s => %s %s".format(x0, y0, x1, y1)
  }

  def mkCorrespondenceIp(
    ip0: ImageProcessor, ip1: ImageProcessor,
    intervalOfCorrespondenceLines: Int): ImageProcessor = {

    val (numX0, numY0) = UtilImg dim ip0
    val (numX1, numY1) = UtilImg dim ip1

    // Both inputs are converted to color so that colored lines can be drawn over them.
    val ipRgb0 = ImgC.asType(ip0, !Img8.is(ip0))
    val ipRgb1 = ImgC.asType(ip1, !Img8.is(ip1))

    implicit val rnd = RngBase()

    // The canvas puts image 0 on the left and image 1 to its right, so x coordinates in image 1
    // are shifted by numX0.
    val numXmerge = numX0 + numX1
    val numYmerge = numY0 max numY1

    ImgC.mkRet(numXmerge, numYmerge) { ipDst: ImageProcessor =>
      for (y <- 0 until numY0; x <- 0 until numX0)
        ipDst.set(x, y, ipRgb0.get(x, y))

      for (y <- 0 until numY1; x <- 0 until numX1)
        ipDst.set(x + numX0, y, ipRgb1.get(x, y))

      for (((x0, y0, x1, y1), i) <- xy0xy1s.zipWithIndex) {
        // Only every interval-th pair gets a line, each in a random color. With an interval of 3,
        // pairs 0, 3 and 6 are drawn.
        if ((i % intervalOfCorrespondenceLines) == 0) {
          ipDst setColor new Color(
            rnd.nextFloat,
            rnd.nextFloat,
            rnd.nextFloat)
          ipDst.drawLine(x0, y0, x1 + numX0, y1)
        }
      }
    }
  }
}
