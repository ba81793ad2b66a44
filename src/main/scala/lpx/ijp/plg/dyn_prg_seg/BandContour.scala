/*
 * Resamples an image into a rectangular band that lies between two pixel contours, so that each
 * band column runs from a point on the outer contour to the matching point on the inner one. The
 * constructor turns both chain codes into point lists and reverses the inner list. For every outer
 * point it finds the nearest inner point, and the largest of those nearest distances sets the band
 * height. mkBandIps spline-resamples both contours to a shared column count and samples the image
 * along straight lines between paired points. It optionally differentiates and filters the
 * samples, and it also returns source-X and source-Y maps so that a path found in band space can
 * be mapped back onto the image.
 */
package lpx.ijp.plg.dyn_prg_seg

import scala.collection.mutable.ArrayBuffer

import ij.measure.SplineFitter
import ij.process.{Blitter, ImageProcessor}
import lpx.ijp.lib.ChainCode
import lpx.ijp.lib.Gaussian
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg

class BandContour(ccOut: ChainCode, ccIn: ChainCode, debug: Boolean) {
  private val xysOut = ccOut.toXys
  /**
   * Reversed, so the inner list runs opposite to its chain-code order; band column x pairs the
   * x-th resampled outer point with the x-th resampled inner point.
   */
  private val xysIn = ccIn.toXys.reverse

  private val outSize = xysOut.length
  private val inSize = xysIn.length

  private val (nearOutIdx, nearInIdx) = getNearOrFar(true)
  /**
   * With wantNear false this is the outer point whose nearest inner point is farthest away; the
   * near pair computed just above is not read anywhere in the shown code.
   */
  private val (farOutIdx, farInIdx) = getNearOrFar(false)
  /**
   * Example: if that widest gap is an offset of (3, 4), getDistSq gives 25 and farDist is 5.0.
   */
  private val farDist = math.sqrt(getDistSq(farOutIdx, farInIdx))

  def mkBandIps(
    ip: ImageProcessor,
    scaleX: Double, scaleY: Double,
    isEdge: Boolean,
    loPass: Double, hiPass: Double
  ): (ImageProcessor, ImageProcessor, ImageProcessor) = {

    //
    // newX and newY
    //
    val numX = (math.max(outSize, inSize) * scaleX).round.toInt
    // numX (just above) is the longer contour's point count times scaleX; numY is the widest gap
    // times scaleY, so farDist 5 with scaleY 2 gives numY 10, and a narrower band throws
    // IllegalArgumentException here.
    val numY = (farDist * scaleY).round.toInt
    require(numY >= 4, "numY must be >= 4")

    //
    // coordinates
    //
    val ipValue = ImgF.mk(numX, numY)
    val ipFromX = ImgF.mk(numX, numY)
    val ipFromY = ImgF.mk(numX, numY)

    val (outs, ins) = splineXy(numX)

    for (x <- 0 until outs.length) {
      val (xFrom0, yFrom0) = outs(x)
      val (xFrom1, yFrom1) = ins(x)

      // The step is (inner - outer) / numY, so row 0 sits on the outer point and the last row
      // stops one step short of the inner point; for example, going from x = 0 to x = 10 with numY
      // 5 samples x = 0, 2, 4, 6, 8.
      val deltaX = (xFrom1 - xFrom0) / numY
      val deltaY = (yFrom1 - yFrom0) / numY
      for (y <- 0 until numY) {
        val fromX = xFrom0 + deltaX * y
        val fromY = yFrom0 + deltaY * y
        ipValue.setf(x, y, ip.getInterpolatedValue(fromX, fromY).toFloat)
        // The float source coordinates of every band pixel are stored so that a traced band path
        // can be converted back to image positions.
        ipFromX.setf(x, y, fromX.toFloat)
        ipFromY.setf(x, y, fromY.toFloat)
      }
    }

    if (debug) UtilImg.show(ipValue.duplicate, "bandRaw")

    //
    // Duplicate => Differentiation => LoPass => Subtract w/ HiPass
    //
    def mkEdge(): ImageProcessor = {
      // Central difference along each column (row y+1 minus row y-1), i.e. along the
      // outer-to-inner direction; rows 0 and numY-1 have no two-sided neighbours, so they copy
      // rows 1 and numY-2.
      val ip = ipValue
      ImgF.mkRet(ip) { ipE =>
        for (x <- 0 until numX) {
          for (y <- 1 until (numY - 1)) {
            ipE.setf(x, y, ip.getf(x, y + 1) - ip.getf(x, y - 1))
          }
          ipE.setf(x, 0, ipE.getf(x, 1))
          ipE.setf(x, numY - 1, ipE.getf(x, numY - 2))
        }
      }
    }

    // With isEdge true the raw samples are filtered as they are; with false, their cross-band
    // derivative is filtered instead.
    val ipEdge = if (isEdge) ipValue else mkEdge()
    val ipLo = if (loPass > 0) Gaussian.getBlurred(ipEdge, 0, loPass) else ipEdge
    if (hiPass > 0) {
      // The subtraction is applied in place on ipLo. When loPass is 0, ipLo is
      // ipEdge itself, so the subtraction writes into ipEdge, which is ipValue when isEdge is
      // true.
      UtilImg.blitterInSitu(ipLo, Gaussian.getBlurred(ipEdge, 0, hiPass), Blitter.SUBTRACT)
    }

    (ipLo, ipFromX, ipFromY)
  }

  /**
   * Both contours are resampled to the same count, so outs(x) and ins(x) line up by index.
   */
  private def splineXy(num: Int): (Array[(Double, Double)], Array[(Double, Double)]) =
    (scale(xysOut, num), scale(xysIn, num))

  private def getDistSq(outIdx: Int, inIdx: Int): Int = {
    val (x, y) = xysOut(outIdx)
    val (x2, y2) = xysIn(inIdx)
    val (dx, dy) = (x - x2, y - y2)
    dx * dx + dy * dy
  }

  /**
   * Brute force over every outer/inner pair, O(outSize * inSize): for each outer point it takes
   * the nearest inner point, then keeps the outer point with the smallest (wantNear) or largest
   * such distance. The comparisons are strict, so ties keep the earliest outer index, starting
   * from index 0.
   */
  private def getNearOrFar(wantNear: Boolean): (Int, Int) = {

    // initial values
    var resOut = 0

    // returns width for xysOut(idx)
    def getWidth(outIdx: Int): (Int, Int) = {
      var resInIdx = 0
      var minSq = getDistSq(outIdx, resInIdx)

      for (i <- 0 until xysIn.length) {
        val d = getDistSq(outIdx, i)
        if (d < minSq) {
          minSq = d; resInIdx = i
        }
      }
      (minSq, resInIdx)
    }

    // initial values
    val (w0, i0) = getWidth(resOut)
    var width = w0
    var resIn = i0

    for (j <- 0 until xysOut.length) {
      val (w, i): (Int, Int) = getWidth(j)

      if (wantNear) {
        if (w < width) {
          resOut = j; resIn = i; width = w
        }
      } else {
        if (w > width) {
          resOut = j; resIn = i; width = w
        }
      }
    }
    (resOut, resIn)
  }

  private def scale(src: Array[(Int, Int)], num: Int): Array[(Double, Double)] = {

    // The first point is appended to the end so the spline runs round the closed contour back to
    // its start.
    val arrX = Util.accArr { (acc: ArrayBuffer[Int]) =>
      src.foreach { xy => acc += xy._1 }
      acc += acc(0)
    }
    val arrY = Util.accArr { (acc: ArrayBuffer[Int]) =>
      src.foreach { xy => acc += xy._2 }
      acc += acc(0)
    }
    val indexs = Array.range(0, arrX.length)

    val sfx = new SplineFitter(indexs, arrX, arrX.length)
    val sfy = new SplineFitter(indexs, arrY, arrY.length)

    // Samples the index range at even steps; for example, 100 contour points give 101 entries and,
    // with num 50, delta 2, so the samples fall at indices 0, 2, …, 98 and the appended closing
    // point itself is never sampled.
    val delta = (arrX.length - 1.0) / num
    (for (i <- 0 until num) yield {
      val x = sfx.evalSpline(indexs, arrX, arrX.length, i * delta)
      val y = sfy.evalSpline(indexs, arrY, arrY.length, i * delta)
      (x, y)
    }).toArray
  }
}
