package lpx.ijp.plg.band_scatter

import ij.ImageStack
import ij.process.ImageProcessor

import scala.collection.mutable.ArrayBuffer

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.rng.RngBase

/**
 * Process image stacks and print series for dots results.
 *
 * Parameters:
 * - IN_SORUCE_TIF : String
 *   Source stack file.
 * - IN_ITER_SHUFFLE : Int
 *   Number of iterations for shuffle test.
 * - IN_BAND_X : Int
 *   Band number of the first band of an band-pair to be analyzed.
 * - IN_BAND_Y : Int
 *   Same above second.
 * - IN_MIN_THR : Int
 *   Minimal threshold value. The value should not be less than 1.
 * - IN_MAX_NUM_PEAK : Int
 *   Maximal number of dots per band for a threshold to be reported.
 * - IN_NEAR_DIST : Double
 *   Passed to [[ForDotsScorer]] when the scorers are made.
 * - IN_MIN_DIST : Double
 *   Passed to [[ForDotsScorer]] when the scorers are made.
 *
 * Requirements:
 * - The images must be 3 bands (RGB color).
 *
 */
object ForDotsCalcSeriesThrCmd extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size != 8)
      this.usage(
          "<imgFile> <iterShuffle> <BandX:R|G|B> <BandY:R|G|B>" +
          " <minThr:-> <maxNumPeak:-> <nearDist> <minDist>")

    val ist = UtilImg.openAsIstOrRaise(args(0))
    // At least one shuffle iteration is always run.
    val iterShuffle = args(1).toInt max 1
    val bandX = Common.colorStr2int(args(2))
    val bandY = Common.colorStr2int(args(3))
    val minThr = Util.toIntWithDefault(args(4), 1)
    val maxNumPeak = Util.toIntWithDefault(args(5), Int.MaxValue)
    val nearDist = args(6).toDouble
    val minDist = args(7).toDouble

    this.processStk(ist, iterShuffle, bandX, bandY,
        minThr, maxNumPeak, nearDist, minDist)
  }

  private def processStk(
      ist: ImageStack,
      iterShuffle: Int,
      bandX: Int,
      bandY: Int,
      minThr: Int,
      maxNumPeak: Int,
      nearDist: Double,
      minDist: Double) = {
    val titles = UtilImg.ist2titles(ist)
    val ips = UtilImg.ist2ips(ist)
    val bandStr = Common.mkBandsStr(bandX, bandY)
    val shuffler = new ForDotsShuffle(bandX, bandY, true, iterShuffle)

    val resultsStk = ips.par.map(
        processSli(_, shuffler, bandX, bandY, minThr, maxNumPeak, nearDist, minDist))

    println((Array(
        "z", "title", "bandStr", "thrX", "thrY", "dotsX", "dotsY",
        "scoreName", "deviation", "prob", "score",
        "controlScoreMean", "controlScoreStddev")).mkString("\t"))

    // The `.seq` result keeps slice order, so results line up with titles; z counts slices from 0.
    for (((results, title), z) <- (resultsStk.seq zip titles).zipWithIndex) {
      for {result <- results
           line <- result.toStrs} println("%s\t%s\t%s\t%s".format(z, title, bandStr, line))
    }
  }

  private def processSli(
      ip: ImageProcessor,
      shuffler: ForDotsShuffle,
      bandX: Int,
      bandY: Int,
      minThr: Int,
      maxNumPeak: Int,
      nearDist: Double,
      minDist: Double): Array[ForDotsResult] = {
    // Each slice makes its own generator and scorers, so slices mapped in parallel never share
    // one.
    val rnd = RngBase()
    val scorers = ForDotsScorer.mkScorers(minDist, nearDist, rnd)

    def getResult(thrX: Int, thrY: Int, dotsA: Array[ForDotsLoc], dotsB: Array[ForDotsLoc]) = {
      new ForDotsResult(thrX, thrY, dotsA.size, dotsB.size,
          ForDotsScorer.getForDotsResults(dotsA, dotsB, scorers, shuffler.iterShuffle, rnd))
    }

    Util.accArr{ (acc: ArrayBuffer[ForDotsResult]) =>
      val (ipA, ipB) = Common.getSelectedIpPair(ip, bandX, bandY)
      // Dots below minThr are dropped once here, so the threshold loop filters the shorter lists.
      val dwiA = ForDotsLocater.locateDots(ipA, true).
          map{ it => new DotWithIntensity(it, ipA.getf(it.x, it.y)) }.
          filter{ _.intensity >= minThr }
      val dwiB = ForDotsLocater.locateDots(ipB, true).
          map{ it => new DotWithIntensity(it, ipB.getf(it.x, it.y)) }.
          filter{ _.intensity >= minThr }
      // Report a threshold only when it adds dots compared to the last reported one
      var lastDotsNum = -1
      // Thresholds run from 255 down to minThr, and each step keeps the dots at or above it.
      // Lowering the threshold therefore only adds dots, so the counts never shrink. If minThr is
      // above 255, the loop is empty and the slice gives no results.
      for (thr <- 255 to minThr by -1) {
        val curDwiA = dwiA.filter{ _.intensity >= thr }
        val curDwiB = dwiB.filter{ _.intensity >= thr }
        // A threshold is skipped when either band has more dots than maxNumPeak.
        if (curDwiA.size <= maxNumPeak && curDwiB.size <= maxNumPeak) {
          val numDots = curDwiA.size + curDwiB.size
          // Both bands need at least one dot. A threshold is reported only when the combined count
          // rises, so thresholds that add nothing are skipped.
          if (curDwiA.nonEmpty && curDwiB.nonEmpty && numDots > lastDotsNum) {
            lastDotsNum = numDots
            acc += getResult(thr, thr, curDwiA.map(_.loc), curDwiB.map(_.loc))
          }
        }
      }
    }
  }

}
