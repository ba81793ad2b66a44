/*
 * Converts flow result files into CSV on standard output: one header row, then one row per file
 * argument, in argument order. Each file is loaded, passed through the 'med9 neighbor filter and
 * summarized, and its summary statistics and run settings are printed in the same column order the
 * header declares.
 */
package lpx.ijp.plg.flow

import lpx.ijp.lib.Util

object WriteCsvCmd extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    // With no file arguments, calls usage with the expected argument form.
    if (args.isEmpty) usage("<flow-result>...")

    // The header is printed once, before any data rows.
    printHeaderLine()
    args.foreach(procFlowFile)
  }

  private def procFlowFile(filename: String): Unit = {
    // Statistics are taken from the filtered result, not the raw loaded one.
    val r = Result.loadFile(filename).procNeighborFilter('med9)
    val so = r.genSummaryObj.get

    // Fields are joined by commas without quoting, and their order must match cols in
    // printHeaderLine so each value lands under its header.
    println(
      f"$filename%s," +
        f"${r.title}%s," +
        f"${so.nonZeroSize}%s," +
        f"${so.allSize}%s," +
        f"${so.maxSpeed}%s," +
        f"${so.avgSpeedNonZero}%s," +
        f"${so.avgSpeedAll}%s," +
        f"${so.medSpeedNonZero}%s," +
        f"${so.medSpeedAll}%s," +
        f"${so.modeSpeedNonZero}%s," +
        f"${so.modeSpeedAll}%s," +
        f"${so.avgAngle}%s," +
        f"${r.widthXy}%s," +
        f"${r.stepXy}%s," +
        f"${r.widthT}%s," +
        f"${r.stepT}%s," +
        f"${r.sensitivity}%s," +
        f"${r.trackFactor}%s," +
        f"${r.minTrackDt}%s," +
        f"${r.orgNumX}%s," +
        f"${r.orgNumY}%s," +
        f"${r.orgNumZ}%s," +
        f"${r.postProcStr}%s")
  }

  private def printHeaderLine(): Unit = {
    val cols = Array(
      "filename",
      "title",
      "nonZeroPts",
      "allPts",
      "maxSpeed [pix/frame]",
      "avgSpeed (nonZero) [pix/frame]",
      "avgSpeed (all) [pix/frame]",
      "medianSpeed (nonZero) [pix/frame]",
      "medianSpeed (all) [pix/frame]",
      "modeSpeed (nonZero) [pix/frame]",
      "modeSpeed (all) [pix/frame]",
      "avgAngle [degree]",
      "widthXy",
      "stepXy",
      "widthT",
      "stepT",
      "sensitivity",
      "trackFactor",
      "minTrackDt",
      "orgNumX",
      "orgNumY",
      "orgNumZ",
      "postProc")
    // The 23 column names form one comma-separated line.
    println(cols.mkString(","))
  }
}
