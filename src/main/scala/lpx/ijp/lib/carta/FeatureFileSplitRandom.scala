/*
 * Shuffles the ROIs of a feature file with a seeded generator and distributes them over as many
 * files as needed for numPerFile each. It saves all of the files, or only the first numFiles, as
 * OUT-001.csv, OUT-002.csv and so on.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.LpxGenericDialogInput
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.Util

object FeatureFileSplitRandom extends Util.AppBase {
  class Dialog(msg:(String) => Unit) extends LpxGenericDialogInput {
    private val numPerFile = arg("numPerFile", 100)
    private val numFiles = arg("numFiles", -1)
    private val rndSeed = arg("rndSeed", -1)

    def run() {
      val featureFilename = UtilFile.selectByDialog("feature file", "r")
      val dstDirname = UtilFile.selectByDialog("dst dirname (new)", "c")

      input(numPerFile, numFiles, rndSeed)

      val ftsSplit = split(
        FeatureFile.loadFile(featureFilename),
        numPerFile(), RngBase(rndSeed()))

      // The dialog path saves into the chosen directory and reports how many files were written.
      val nFiles = saveFeatureFiles(ftsSplit, numFiles(), Some(dstDirname))
      
      msg("created %s files".format(nFiles))
    }
  }

  override def main(args: Array[String]) {
    if (args.size != 4) {
      usage("<ft file> <numPerFile> <numFiles> <rndSeed>")
    }

    // The command-line path passes no directory, so files are written with bare names such as
    // OUT-001.csv.
    saveFeatureFiles(
      split(
        FeatureFile.loadFile(args(0)),
        args(1).toInt, RngBase(args(3))
      ), args(2).toInt)
  }

  private def saveFeatureFiles(fts: Array[FeatureFile], numFilesWant: Int,
                       dstDirname: Option[String] = None): Int = {
    // A directory is created only when one is given.
    dstDirname foreach { UtilFile.mkDir _ }

    // A requested count of zero or less keeps every file, and take limits a larger count to the
    // files that exist.
    val numsSave = if (numFilesWant <= 0) {
      fts.size
    } else {
      numFilesWant
    }
    val ftsSave = fts take numsSave

    for (i <- Range(0, ftsSave.size)) {
      // Names are 1-based and padded to three digits: index 0 in directory d becomes
      // d/OUT-001.csv.
      ftsSave(i).saveFile("%sOUT-%03d.csv".format(dstDirname match {
        case Some(n) => n + "/"
        case None => ""
      }, i + 1))
    }

    ftsSave.size
  }

  private def split(ft: FeatureFile, numPerFile: Int, rnd: RngBase) = {
    // Ceiling division: 250 ROIs with 100 per file leaves a remainder of 50, so 3 files are made.
    // A numPerFile of 0 throws ArithmeticException.
    val numFiles = if (ft.numRois % numPerFile >= 1) {
      ft.numRois / numPerFile + 1
    } else {
      ft.numRois / numPerFile
    }

    Util.distributeArr(rnd shuffle ft.rois, numFiles) map { rois =>
      new FeatureFile(rois)
    } toArray
  }
}
