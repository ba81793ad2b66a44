/*
 * Per slice, this scores two chosen bands against each other, and also scores control pairs that
 * StochasticMakeControl builds from the same band images. The control scores' mean and variance,
 * together with the real score, form a StochasticResult. Each slice becomes one tab-separated row
 * in a result window.
 */
package lpx.ijp.plg.band_scatter

import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.Statistics
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg

final class StochasticCalc(bandX:Int, bandY:Int, numSample:Int,
    scorer:StochasticScorerBase) extends ProcNotShow {
  // Bands are indexed 0 to 2, and the two bands must differ.
  require(bandX >= 0 && bandX <= 2, "invalid bandX")
  require(bandY >= 0 && bandY <= 2 && bandY != bandX, "invalid bandY")
  
  private val controlMaker = new StochasticMakeControl(bandX, bandY, numSample)

  def proc(ist:ImageStack, imp:ImagePlus, lpl:LpxPlugIn):Unit = {
    // Tabs and newlines are replaced because the title goes into a tab-separated row, where either
    // character would shift or split columns.
    val impShortTitle = {
      val title = imp.getShortTitle 
      val titleNoNewline = title.replace("\n", "_")
      titleNoNewline.replace("\t", "_")
    }
    calcAndShow(impShortTitle, ist)
  } 
  
  private def calcFromSli(ip:ImageProcessor):StochasticResult = {
    val (ipA, ipB) = controlMaker.getIpAIpB(ip)
    // The same scorer is applied to each control pair, and only these control scores feed the mean
    // and variance.
    val corrs = for ((ipControlA, ipControlB) <- controlMaker.mkStochasticIpPairs(ipA, ipB)) yield {
        scorer.getScore(ipControlA, ipControlB)
    } 
    val (mean, vari) = Statistics.meanAndVariance(corrs)
    val score = scorer.getScore(ipA, ipB)
    new StochasticResult(scorer, score, mean, vari)
  }
  
  private def calcAndShow(impShortTitle:String, ist:ImageStack):Unit = {
    val sliceTitles = UtilImg.ist2titles(ist)
    val ips = UtilImg.ist2ips(ist)
    val columnNames = Array("winTitle", "sliceTitle", "band", "z", "scoreName", 
        "deviation", "prob", "score", "controlScoreMean", "controlScoreStddev")
    UtilIj.resultWin("BandScatter_StochasticCalc", columnNames) { maker =>
      val bandStr = Common.mkBandsStr(bandX, bandY)
      for ((ip, z) <- ips.zipWithIndex) {
        val res = calcFromSli(ip)
        maker.writeln("%s\t%s\t%s\t%s\t%s\t%s".format(
            impShortTitle, sliceTitles(z), bandStr, z, scorer.scoreName, res.strOfResultWin
        ))
      }
    }
  }
}
