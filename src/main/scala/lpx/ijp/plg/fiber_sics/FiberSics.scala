/*
 * Builds a fiber map: for each sampled pixel, a width×width window around it is passed through
 * Stics.procSliSelf, and one statistic of the result's ring between radiusIn and radiusOut is
 * written at that pixel. procStk applies procSli to a stack through UtilImg.ist2ist, and ip2vals
 * returns every statistic for a single image.
 */
package lpx.ijp.plg.fiber_sics

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util
import lpx.ijp.plg.stics.Stics

object FiberSics {
  /**
   * Order matters: a symbol's index here selects the same position in the array that getVals
   * returns.
   */
  val statisticSyms = Seq(
    'avg, 'max, 'min, 'center,
    'maxAvgDiv,
    'diff, 'ratio,
    'maxCenterDiv,
    'diffAvgDif)

  def procStk(ist: ImageStack, width: Int, step: Int, radiusIn: Int, radiusOut: Int, statistic: Symbol) = {
    val fun = procSli(_: ImageProcessor, width, step, radiusIn, radiusOut, statistic)
    UtilImg.ist2ist(ist, fun)
  }

  def procSli(ipSrc: ImageProcessor, width: Int, step: Int, radiusIn: Int, radiusOut: Int, statistic: Symbol) = ImgF.mkRet(ipSrc)({ ipDst =>
      val statIdx = FiberSics.statisticSyms.indexOf(statistic)
      // An unknown symbol would give index -1, so it is rejected before any window is processed.
      require(statIdx != -1, "invalid argument: statistic")
      val (numX, numY) = UtilImg.dim(ipSrc)
      val widthHalf = width / 2
      def crop(x0: Int, y0: Int) = {
        // Setting the ROI on ipSrc first makes crop return just this window.
        ipSrc.setRoi(x0, y0, width, width)
        ipSrc.crop
      }
      // Only pixels at least widthHalf from each edge are visited, every step pixels; e.g. width
      // 32, step 4, numX 64 gives x = 16, 20, …, 44, each window starting at x - 16.
      for (
        y <- widthHalf until (numY - widthHalf) by step;
        x <- widthHalf until (numX - widthHalf) by step) {
        val ipSics = Stics.procSliSelf(crop(x - widthHalf, y - widthHalf))
        ipDst.setf(x, y, FiberSics.getVals(ipSics, radiusIn, radiusOut)(statIdx).toFloat)
      }
    })

  def ip2vals(ip: ImageProcessor, radiusIn: Int, radiusOut: Int) = {
    val ipSics = Stics.procSliSelf(ip)
    getVals(ipSics, radiusIn, radiusOut)
  }

  private def getVals(ipSics: ImageProcessor, radiusIn: Int, radiusOut: Int) = {
    val (w, h) = UtilImg.dim(ipSics)
    // The ring is measured around one middle pixel c, so the image must be square; c is 16 for a
    // 32×32 image.
    require(w == h, "numX != numY")
    val c = w/2
    var sum = 0.0
    var min = Double.MaxValue
    var max = Double.MinValue
    var counter = 0
    // ring samples between radiusIn and radiusOut, upper half only
    for (
      y <- (c - radiusOut) to c;
      x <- (c - radiusOut) to (c + radiusOut)) {
      // Only rows up to c are scanned, so ring pixels with distance in [radiusIn, radiusOut] come
      // from the upper half, centre row included.
      val dist = math.hypot(c - x, c - y)
      if ((dist >= radiusIn) && (dist <= radiusOut)) {
        val v = ipSics.getf(x, y)
        sum += v
        min = math.min(min, v)
        max = math.max(max, v)
        counter += 1
      }
    }
    val avg = sum/counter
    val center = ipSics.getf(c, c)
    // "avg", "max", "min", "center", "maxAvgDiv", "diff", "ratio", "maxCenterDiv", "diffAvgDif"
    Util.accArr[Double]{ buf =>
      buf appendAll Seq(avg)
      buf appendAll Seq(max)
      buf appendAll Seq(min)
      buf appendAll Seq(center)
      // Each ratio returns 0 instead of dividing by a zero avg, min or center.
      buf appendAll Seq(if (avg == 0) 0 else max / avg)
      buf appendAll Seq(max - min)
      buf appendAll Seq(if (min == 0) 0 else max / min)
      buf appendAll Seq(if (center == 0) 0 else max / center)
      buf appendAll Seq(if (avg == 0) 0 else (max - min) / avg)
      ()
    }
  }
}
