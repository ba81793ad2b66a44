/*
 * Estimates how far sampled points on the centre-line trace of a pre mask moved in the post image,
 * then spreads those motion vectors over the whole pre mask. A square window around each sample is
 * compared against post-mask windows by an exhaustive search, optionally limited to maxSpeed and
 * confirmed by a reverse search; failed samples get post (-1, -1). With a positive maxDelta,
 * postprocess evens out jumps in distance outward from the median. Each pre-mask pixel then takes
 * the vector of its nearest surviving sample, giving distance, angle, dx and dy slices.
 */
package lpx.ijp.plg.root_cell_size.elong_global_search

import ij.ImageStack
import ij.process.ImageProcessor

import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Geom
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Median

import lpx.ijp.lib.registration.similarities.{Common => SmlCommon}
import lpx.ijp.lib.registration.similarities.RoiComparator

import lpx.ijp.lib.ProcStk

import lpx.ijp.plg.root_cell_size.ElongSpeedCommon

class ElongSpeedStkWithMask(
    sqSize: Int,
    step: Int,
    maxSpeed: Double,
    maxDelta: Double,
    ipsMask: Array[ImageProcessor],
    doubleCheck: Boolean,
    debug: Boolean)
    extends ProcStk {
  // Both masks must be 8-bit; the first fixes numX and numY, and process rejects image slices of
  // another size.
  require(ipsMask.length == 2, "ipsMask must be == 2")
  require(ipsMask.forall(Img8.is(_)), "ipsMask must be ByteProcessor")

  private val Array(ipMaskPre, ipMaskPost) = ipsMask
  private val (numX, numY) = UtilImg.dim(ipMaskPre)
  /**
   * Windows are placed by corner = centre − sqSizeHalf; with sqSize 11 this is 5 and the centre
   * sits in the middle, while an even size puts it one pixel right of and below the middle.
   */
  private val sqSizeHalf = sqSize / 2
  /**
   * Comparing squared distances avoids a square root for every candidate window.
   */
  private val maxSpeedSq = maxSpeed * maxSpeed

  /**
   * findSimilarPoint keeps the largest value this measure gives, so higher means more alike.
   */
  private val similarityMeasure = SmlCommon.fromSym('zncc)

  override def titlePostfix() =
    mkTitle("res", sqSize, step, maxSpeed, maxDelta, doubleCheck)

  override def procStk(ist: ImageStack): ImageStack =
    process(UtilImg.ist2ips(ist))

  private def process(ipsOrig: Array[ImageProcessor]): ImageStack = {
    require(ipsOrig.length == 2, "ipsOrig must be == 2")
    require(UtilImg.sameDim(ipsOrig, ipsMask), "image size mismatch")
    val Array(ipOrigPre, ipOrigPost) = ipsOrig

    // Samples every step-th trace point, keeping indices 0, step, 2·step and so on; step 3 keeps
    // 0, 3, 6.
    val tracePre =
      ElongSpeedCommon
        .getTrace(ipMaskPre, debug)
        .xys
        .zipWithIndex
        .filter(_._2 % step == 0)
        .map(_._1)

    val comparator =
      similarityMeasure.mkComparator(ipOrigPre, ipOrigPost)

    val resultsRaw =
      Util.parallelMap(tracePre.length) { (idx, thr) =>
        if (thr == 0) println(f"${idx}%s / ${tracePre.length}%s")
        val (roiX0, roiY0) =
          (tracePre(idx)._1 - sqSizeHalf, tracePre(idx)._2 - sqSizeHalf)
        // Samples whose window would leave the image are kept with post (-1, -1), so haveSpeed is
        // false. With numX 100 and sqSize 11, corner x 88 gives roiX1 99 and is searched, while 89
        // gives 100 and fails.
        if (roiX0 < 0 || roiY0 < 0) {
          new Result(tracePre(idx)._1, tracePre(idx)._2, -1, -1)
        } else {
          val (roiX1, roiY1) = (roiX0 + sqSize, roiY0 + sqSize)
          if (roiX1 >= numX || roiY1 >= numY) {
            new Result(tracePre(idx)._1, tracePre(idx)._2, -1, -1)
          } else {
            val (postX, postY) = findSimilarPoint(comparator, roiX0, roiY0)
            // findSimilarPoint gives the window's corner, while the trace point is its centre.
            if (postX == -1) new Result(tracePre(idx)._1, tracePre(idx)._2, -1, -1)
            else new Result(tracePre(idx)._1, tracePre(idx)._2, postX + sqSizeHalf, postY + sqSizeHalf)
          }
        }
      }

    // Either branch leaves only results that have a speed; with a positive maxDelta they are also
    // smoothed by postprocess.
    val results =
      if (maxDelta > 0) {
        if (debug) saveResultsToImgFiles(resultsRaw, "Pre")
        postprocess(resultsRaw)
      } else resultsRaw.filter(_.haveSpeed)

    if (debug) saveResultsToImgFiles(results, "Post")

    val ipDistDrawDist  = ImgF.mk(ipOrigPre)
    val ipDistDrawAngle = ImgF.mk(ipOrigPre)
    val ipDistDrawDx    = ImgF.mk(ipOrigPre)
    val ipDistDrawDy    = ImgF.mk(ipOrigPre)

    for {
      y <- 0 until numY
      x <- 0 until numX
    } {
      // Every non-zero pre-mask pixel gets the vector of the nearest surviving sample by squared
      // distance; on equal distance the later sample wins. If no sample survived, reduceLeft
      // throws at the first mask pixel.
      if (ipMaskPre.get(x, y) != 0) {
        val nearRes = results.reduceLeft { (resA, resB) =>
          val distA = (x - resA.preX) * (x - resA.preX) + (y - resA.preY) * (y - resA.preY)
          val distB = (x - resB.preX) * (x - resB.preX) + (y - resB.preY) * (y - resB.preY)
          if (distA < distB) resA else resB
        }
        ipDistDrawDist.setf(x, y, nearRes.dist.toFloat)
        ipDistDrawAngle.setf(x, y, nearRes.angle.toFloat)
        ipDistDrawDx.setf(x, y, nearRes.dx)
        ipDistDrawDy.setf(x, y, nearRes.dy)
      }
    }

    UtilImg.ips2ist(
      Array(ipDistDrawDist, ipDistDrawAngle, ipDistDrawDx,
        ipDistDrawDy),
      Array("distance", "angle", "dx", "dy"))
  }

  /**
   * Debug dump: sparse float images holding values only at the pre points of results that have a
   * speed, written as tmp<infix>Dist/Dx/Dy.tif.
   */
  private def saveResultsToImgFiles(
      results: Array[Result],
      filenameInfix: String): Unit = {
    val ipDist = ImgF.mk(numX, numY)
    val ipDx   = ImgF.mk(numX, numY)
    val ipDy   = ImgF.mk(numX, numY)

    results.foreach { res =>
      if (res.haveSpeed) {
        ipDist.setf(res.preX, res.preY, res.dist.toFloat)
        ipDx.setf(res.preX, res.preY, res.dx)
        ipDy.setf(res.preX, res.preY, res.dy)
      }
    }

    UtilImg.saveAs(ipDist, f"tmp$filenameInfix%sDist.tif")
    UtilImg.saveAs(ipDx, f"tmp$filenameInfix%sDx.tif")
    UtilImg.saveAs(ipDy, f"tmp$filenameInfix%sDy.tif")
  }

  /**
   * Smooths the distance profile along the trace, starting at the median and moving outward both
   * ways. A result whose distance differs from its neighbour nearer the median by more than
   * maxDelta takes that neighbour's vector, and its distance is updated so the change carries on.
   * If dists holds 2, 9, 3, 4 with the median at index 2 and maxDelta 2, index 1 copies index 2
   * and becomes 3. Index 0 (2 vs 3) and index 3 (4 vs 3) stay.
   */
  private def postprocess(resultsRaw: Array[Result]): Array[Result] = {
    val resultsRawHaveSpeed = resultsRaw.filter(_.haveSpeed)
    val dists = resultsRawHaveSpeed.map(_.dist)
    // Picks the first result whose distance equals the value Median.byModifind returns.
    val medianIdx = dists.indexWhere(_ == Median.byModifind(dists))

    for (i <- medianIdx - 1 to 0 by -1) {
      println(f"reverse $i%s ${dists(i)}%s ${dists(i + 1)}%s ${dists(i) - dists(i + 1)}%s")
      if (math.abs(dists(i) - dists(i + 1)) > maxDelta) {
        resultsRawHaveSpeed(i) =
          resultsRawHaveSpeed(i).copySpeedVector(resultsRawHaveSpeed(i + 1))
        dists(i) = dists(i + 1)
        println(f"adjust")
      }
    }
    for (i <- medianIdx + 1 until dists.length) {
      println(f"forward $i%s ${dists(i)}%s ${dists(i - 1)}%s ${dists(i) - dists(i - 1)}%s")
      if (math.abs(dists(i) - dists(i - 1)) > maxDelta) {
        resultsRawHaveSpeed(i) =
          resultsRawHaveSpeed(i).copySpeedVector(resultsRawHaveSpeed(i - 1))
        dists(i) = dists(i - 1)
        println(f"adjust")
      }
    }

    resultsRawHaveSpeed
  }

  /**
   * Exhaustive search over every window that fits in the image, whose centre is 255 in the post
   * mask and whose corner lies within maxSpeed of (preX0, preY0); a maxSpeed ≤ 0 lifts that limit.
   * Returns the corner of the most similar window, the first in row order on ties, or (-1, -1) if
   * none qualified.
   */
  private def findSimilarPoint(
      comparator: RoiComparator,
      preX0: Int,
      preY0: Int): (Int, Int) = {
    var (mx0, my0)     = (-1, -1)
    var bestSimilarity = Float.MinValue

    var y = sqSizeHalf
    while (y < (numY - sqSizeHalf)) {
      val y0 = y - sqSizeHalf
      var x  = sqSizeHalf
      while (x < (numX - sqSizeHalf)) {
        val x0 = x - sqSizeHalf
        val distSq = {
          val dx = (preX0 - x0).toDouble
          val dy = (preY0 - y0).toDouble
          dx * dx + dy * dy
        }
        if ((maxSpeed <= 0 || distSq <= maxSpeedSq) &&
            ipMaskPost.get(x, y) == 255) {
          val similarity =
            comparator.get(preX0, preY0, x0, y0, sqSize, sqSize)

          if (similarity > bestSimilarity) {
            bestSimilarity = similarity
            mx0            = x0
            my0            = y0
          }
        }
        x += 1
      }
      y += 1
    }

    // With doubleCheck, a reverse search from the match over pre-mask windows must land exactly on
    // the starting corner; otherwise the match is dropped as (-1, -1).
    if (mx0 == -1 || !doubleCheck) (mx0, my0)
    else {
      // reverse search: the match is kept only if it leads back to the start point
      var (rx0, ry0)      = (-1, -1)
      var bestSimilarityR = Float.MinValue

      var y = sqSizeHalf
      while (y < (numY - sqSizeHalf)) {
        val y0 = y - sqSizeHalf
        var x  = sqSizeHalf
        while (x < (numX - sqSizeHalf)) {
          val x0 = x - sqSizeHalf
          val distSq = {
            val dx = (mx0 - x0).toDouble
            val dy = (my0 - y0).toDouble
            dx * dx + dy * dy
          }
          if ((maxSpeed <= 0 || distSq <= maxSpeedSq) &&
              ipMaskPre.get(x, y) == 255) {
            val similarity =
              comparator.get(x0, y0, mx0, my0, sqSize, sqSize)

            if (similarity > bestSimilarityR) {
              bestSimilarityR = similarity
              rx0             = x0
              ry0             = y0
            }
          }
          x += 1
        }
        y += 1
      }

      if (rx0 == preX0 && ry0 == preY0) (mx0, my0)
      else (-1, -1)
    }
  }

  /**
   * A sample's pre centre and matched post centre, where postX -1 marks failure. dx, dy, dist and
   * angle are computed even then, so they mean something only when haveSpeed holds.
   */
  protected class Result(
      val preX: Int,
      val preY: Int,
      val postX: Int,
      val postY: Int) {
    val haveSpeed = postX != -1

    val dx    = postX - preX
    val dy    = postY - preY
    val dist  = math.hypot(dx, dy)
    val angle = Geom.xy2angle(dx, dy)

    /**
     * Keeps this pre point but takes the other result's displacement, moving the post point with
     * it.
     */
    def copySpeedVector(otherResult: Result): Result =
      new Result(preX,
                 preY,
                 preX + otherResult.dx,
                 preY + otherResult.dy)
  }
}
