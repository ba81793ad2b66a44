/*
 * Loads a flow result, median-filters it, builds a speed image, and prints a tab-separated header
 * and one data row: the result's parameters, then statistics of speeds at pixels where a binary
 * mask is nonzero. main calls printColumnName before apply so the header comes first, and the two
 * field lists are kept in the same order by hand.
 */
package lpx.ijp.plg.flow

import lpx.ijp.lib.Util
import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.UtilImg
import ij.process.ImageProcessor
import lpx.ijp.lib.Statistics
import lpx.ijp.lib.Img8

object ApplyMaskAndPrintStats extends AppBase {

  //column order must match the values printed by apply
  def printColumnName() {
    import Util._
    val fldsName: Array[String] = accArr { acc =>
      //==== flow data parameters
      acc += "flowDataName"
      acc += "widthXy"
      acc += "stepXy"
      acc += "subtAvgT"
      acc += "sensitivity"
      acc += "trackFactor"
      acc += "minTrackDt"
      acc += "postProcStr"

      //==== specific to ApplyMaskAndPrintStats
      acc += "numOfMeasureRegions"
      acc += "speedsMean"
      acc += "speedsVariance"
      acc += "speedsSkewness"
      acc += "speedsKurtosis"
      acc += "speedsMax"
      acc += "speedsMedian"
      acc += "speedsMin"
    }
    // Joins the names with tabs, matching the separator of the row that apply prints.
    println(fldsName.mkString("\t"))
  }

  def main(args: Array[String]) {
    if (args.size != 2) usage("<flow file> <mask img>")
    val useResult = Result.loadFile(args(0)).procNeighborFilter('med9);
    printColumnName()
    apply(useResult, UtilImg.openAsIpOrRaise(args(1)))
  }

  def apply(result: Result, ipMask: ImageProcessor) {
    require(Img8.isBinary(ipMask))
    // Only the first processor of the generated speed stack is measured.
    val ipSpeed = UtilImg.ist2ips(result.genIstSpeed)(0)
    // The dimension check lets the mask and the speed image be indexed by the same linear pixel
    // index in the loop below.
    require(UtilImg.sameDim(ipSpeed, ipMask))

    //speeds of the pixels inside the mask
    val speeds = Util.accArr { acc: collection.mutable.ArrayBuffer[Double] =>
      for (i <- 0 until ipSpeed.getPixelCount) {
        // Any nonzero mask value counts as inside, so a mask pixel of 255 includes that speed.
        if (ipMask.get(i) != 0) {
          acc += ipSpeed.getf(i)
        }
      }
    }
    val (speedsMean, speedsVariance) = Statistics.meanAndVariance(speeds)
    val speedsSkewness = Statistics.skewness(speeds)
    val speedsKurtosis = Statistics.kurtosis(speeds)
    val speedsMedian = Statistics.median(speeds)

    val fldsValue: Array[String] = Util.accArr { acc =>
      //==== flow data parameters
      acc += result.title
      acc += result.widthXy.toString
      acc += result.stepXy.toString
      acc += result.subtAvgT.toString
      acc += result.sensitivity.toString
      acc += result.trackFactor.toString
      acc += result.minTrackDt.toString
      acc += result.postProcStr

      //==== specific to ApplyMaskAndPrintStats
      acc += speeds.size.toString
      acc += speedsMean.toString
      acc += speedsVariance.toString
      acc += speedsSkewness.toString
      acc += speedsKurtosis.toString
      // Max, median and min follow the header's speedsMax, speedsMedian, speedsMin order.
      acc += speeds.max.toString
      acc += speedsMedian.toString
      acc += speeds.min.toString
    }

    println(fldsValue.mkString("\t"))
  }
}
