/*
 * Renumbers the ROI ids of a feature file from a start id. The start id can come from the
 * arguments, with the result printed to stdout. It can also be entered in a dialog, with the
 * result saved to a chosen file.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.LpxGenericDialogInput
import lpx.ijp.lib.Util

object FeatureFileRenumbering extends Util.AppBase {
  class Dialog extends LpxGenericDialogInput {
    private val startId = arg("startId", 0)

    def run() {
      val src = UtilFile.selectByDialog("src feature file", "r")
      val dst = UtilFile.selectByDialog("dst feature file", "w")

      // The start id is requested only after both files are chosen, and its value is read through
      // startId().
      input(startId)

      FeatureFile.loadFile(src).renumberRoiId(startId()).saveFile(dst)
    }
  }

  override def main(args: Array[String]) {
    if (args.size != 2) {
      usage("<ft file> <startId>")
    }

    val startId = args(1).toInt

    FeatureFile.loadFile(args(0)).renumberRoiId(startId).toStrings() foreach { println _ }
  }
}
