/*
 * Finds dots in two chosen colour bands of each slice of an image stack, then lowers the two
 * intensity thresholds step by step and scores each growing pair of dot sets against shuffled
 * controls. main reads eight arguments and passes them to processStk. processStk runs processSli
 * on all slices in parallel, then prints one tab-separated row for each result line, in slice
 * order. Slices where either band has no dots give null and are left out of the output.
 */
package lpx.ijp.plg.band_scatter

import scala.collection.mutable.ArrayBuffer

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Util.accArr
import lpx.ijp.lib.Util.toDoubleWithDefault
import lpx.ijp.lib.UtilImg.ist2ips
import lpx.ijp.lib.UtilImg.ist2titles
import lpx.ijp.lib.UtilImg.openAsIstOrRaise
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.plg.band_scatter.Common.getSelectedIpPair
import lpx.ijp.plg.band_scatter.Common.mkBandsStr

object ForDotsCalcSeriesNumDotsCmd extends lpx.ijp.lib.Util.AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size != 8)
      usage(s"<img file> <iterShuffle> <bandX:r|g|b> <bandY:r|g|b> <maxNumDotsXy> <ratioXy:-> <nearDist> <minDist>")

    val ist = openAsIstOrRaise(args(0))
    // A shuffle count of zero or less is raised to 1.
    val iterShuffle = args(1).toInt max 1
    val bandX = Common.colorStr2int(args(2))
    val bandY = Common.colorStr2int(args(3))
    val maxNumDots = args(4).toInt
    val ratioXy = toDoubleWithDefault(args(5), 1.0d)
    val nearDist = args(6).toDouble
    val minDist = args(7).toDouble

    processStk(ist, iterShuffle, bandX, bandY, maxNumDots, ratioXy, nearDist, minDist)
  }

  private
  def processStk(
    ist: ImageStack, iterShuffle: Int,
    bandX: Int, bandY: Int, maxNumDots: Int, ratioXy: Double, nearDist: Double, minDist: Double
  ): Unit = {
    val titles = ist2titles(ist)
    val ips = ist2ips(ist)
    val bandStr = mkBandsStr(bandX, bandY)

    val shuffler = new ForDotsShuffle(bandX, bandY, true, iterShuffle)
    // Only the shared shuffler crosses slices here; processSli makes its own generator and
    // scorers, so slices share no random state.
    val resultsStk = ips.par.map{ ip => processSli(ip, shuffler, bandX, bandY, maxNumDots, ratioXy, nearDist, minDist) }

    println(Array("z", "title", "bandStr", "thrX", "thrY", "dotsX", "dotsY", "scoreName", "deviation", "prob", "score", "controlScoreMean", "controlScoreStddev").mkString("\t"))
    // seq keeps results in slice order so zip pairs each with its title; z counts from 0.
    resultsStk.seq.zip(titles).zipWithIndex.withFilter(_._1._1 != null).foreach{ case ((results, title), z) =>
      results.foreach{ result =>
        result.toStrs.foreach{ l => println(f"${z}\t${title}\t${bandStr}\t${l}") }
      }
    }
  }

  private
  def processSli(
    ip: ImageProcessor, shuffler: ForDotsShuffle,
    bandX: Int, bandY: Int, maxNumDotsGiven: Int, ratioXy: Double, nearDist: Double, minDist: Double
  ): Array[ForDotsResult] = {
    val rnd = RngBase()
    val scorers = ForDotsScorer.mkScorers(minDist, nearDist, rnd)

    def getResult(
      rnd: RngBase, thrX: Float, thrY: Float, dotsA: Array[ForDotsLoc], dotsB: Array[ForDotsLoc]
    ): ForDotsResult = {
      new ForDotsResult(
        thrX,
        thrY,
        dotsA.size,
        dotsB.size,
        ForDotsScorer.getForDotsResults(dotsA, dotsB, scorers, shuffler.iterShuffle, rnd)
      )
    }

    accArr{ (acc: ArrayBuffer[ForDotsResult]) =>
      val (ipA, ipB) = getSelectedIpPair(ip, bandX, bandY)
      val locAacc = new ArrayBuffer[ForDotsLoc]
      val locBacc = new ArrayBuffer[ForDotsLoc]

      var dwiA =
        // Dots are sorted brightest first, so head gives the current threshold and span takes
        // every dot tied at that intensity.
        ForDotsLocater.locateDots(ipA, true).map{ loc => new DotWithIntensity(loc, ipA.getf(loc.x, loc.y)) }.sortBy(- _.intensity)
      var dwiB =
        ForDotsLocater.locateDots(ipB, true).map{ loc => new DotWithIntensity(loc, ipB.getf(loc.x, loc.y)) }.sortBy(- _.intensity)
      // The cap never exceeds the total number of dots found in both bands.
      val maxNumDots = maxNumDotsGiven min (dwiA.size + dwiB.size)

      // A slice where either band yields no dot is skipped, since head throws on an empty list.
      if (dwiA.isEmpty || dwiB.isEmpty) return null
      var thrA = dwiA.head.intensity
      var thrB = dwiB.head.intensity

      val (dwiAhead, dwiAtail) = dwiA.span { _.intensity == thrA }
      dwiA = dwiAtail
      val (dwiBhead, dwiBtail) = dwiB.span { _.intensity == thrB }
      dwiB = dwiBtail

      locAacc ++= dwiAhead.map{ _.loc }
      locBacc ++= dwiBhead.map{ _.loc }

      // The first result covers only the brightest tie group of each band.
      acc += getResult(rnd, thrA, thrB, locAacc.toArray, locBacc.toArray)

      // The cap is checked before a step adds dots, so the last step can pass it; with maxNumDots
      // 10 and 10 dots held, one more step still runs.
      while (dwiB.nonEmpty && dwiA.nonEmpty && (locAacc.size + locBacc.size <= maxNumDots)) {
        // lower the threshold for the image with less dots
        if (dwiB.nonEmpty && (locAacc.size / ratioXy) > locBacc.size) {
          thrB = dwiB.head.intensity
          val (dwiBhead, dwiBtail) = dwiB.span { _.intensity == thrB }
          dwiB = dwiBtail
          locBacc ++= dwiBhead.map{ _.loc }
        } else {
          thrA = dwiA.head.intensity
          val (dwiAhead, dwiAtail) = dwiA.span { _.intensity == thrA }
          dwiA = dwiAtail
          locAacc ++= dwiAhead.map{ _.loc }
        }

        // Each step adds a result holding both current thresholds and arrays copied from the
        // accumulated dots.
        acc += getResult(rnd, thrA, thrB, locAacc.toArray, locBacc.toArray)
      }

      ()
    }
  }
}
