/*
 * Prints a tab-separated table of speed and angle statistics. The header comes first, then one row
 * for each flow result file named, in argument order.
 */
package lpx.ijp.plg.flow

import lpx.ijp.lib.Util.AppBase

object ResultFileToStatistics extends AppBase {
  def main(args: Array[String]): Unit = {
    if (args.isEmpty)
      usage("<flow-result>...")
    println(Seq("widthXy", "stepXy", "numSlices", "maxSpeed", "avgSpeed", "medSpeed", "modeSpeed", "avgAngle")
      .mkString("\t"))
    args.foreach(apply)
  }

  private def apply(filename: String): Unit = {
    val res = Result.loadFile(filename)
    // One row is built from the file's own parameters and its summary figures.
    val so  = res.genSummaryObj.get
    println(Seq(res.widthXy, res.stepXy, res.orgNumZ, so.maxSpeed,
      so.avgSpeedNonZero, so.medSpeedNonZero, so.modeSpeedNonZero, so.avgAngle).mkString("\t"))
  }
}
