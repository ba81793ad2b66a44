/*
 * For each slice of a stack, takes two of its bands, locates dots in each and has the scorer
 * compare the observed score against shuffled controls. It writes one tab-separated row per slice
 * to the "BandScatter_ForDotsCalc" results window.
 */
package lpx.ijp.plg.band_scatter

import scala.collection.JavaConversions._

import ij._
import ij.process._

import lpx.ijp.lib._
import lpx.ijp.lib.rng.RngBase

final class ForDotsCalc (
  bandX: Int,
  bandY: Int,
  isBinary: Boolean,
  iterShuffle: Int,
  scorer: ForDotsScorerBase
) extends ProcNotShow {
  require(bandX >= 0 && bandX <= 2, "invalid bandX")
  require(bandY >= 0 && bandY <= 2 && bandY != bandX, "invalid bandY")

  /** overrides ProcNotShow */
  def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit = {
    // Tabs or newlines in the title would break the tab-separated result row, so both become
    // underscores.
    calcAndShow(imp.getShortTitle.replace("\n", "_").replace("\t", "_"), ist)
  }

  private def calcAndShow(
    impShortTitle: String, ist: ImageStack
  ): Unit = {
    val sliceTitles = UtilImg.ist2titles(ist)
    val ips: Array[ImageProcessor] = UtilImg.ist2ips(ist)

    UtilIj.resultWin(
      "BandScatter_ForDotsCalc",
      Seq(
        "winTitle", "sliceTitle", "band", "z",
        "scoreName", "deviation", "prob", "score",
        "controlScoreMean", "controlScoreStddev"
      )
    ) {(maker: UtilIj.ResultWinMaker) =>
      val bandStr: String = Common.mkBandsStr(bandX, bandY)
      // z is the zero-based slice index, used both to pick the slice title and as the z column.
      for ( (ip, z) <- ips.zipWithIndex ) {
        val res = this.calcFromSli(ip)
        maker.writeln("%s\t%s\t%s\t%s\t%s\t%s".format(
          impShortTitle, sliceTitles(z), bandStr, z, scorer.scoreName,
          res.strOfResultWin))
      }
    }
  }

  private def calcFromSli(ipSrc: ImageProcessor): StochasticResult = {
    // A new generator is made for each slice, so the shuffles for one slice come from their own
    // RngBase.
    implicit val rnd = RngBase()
    val (ipA, ipB) = Common.getSelectedIpPair(ipSrc, bandX, bandY)
    val dotsA = ForDotsLocater.locateDots(ipA, this.isBinary)
    val dotsB = ForDotsLocater.locateDots(ipB, this.isBinary)
    scorer.getStochasticResult(rnd, iterShuffle, dotsA, dotsB)
  }
}
