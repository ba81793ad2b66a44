/*
 * Shuffles a CSV file's data rows and writes them in chunks of num-lines to numbered files, each
 * repeating the leading "#" header lines.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.UtilFile._

object CmdCsvSplit extends AppBase {
  override def main(args: Array[String]) {
    if (args.length != 3) usage("<dst-dir> <num-lines> < file>")

    val dstDir = args(0)
    val numLines = args(1).toInt
    val file = args(2)

    val (header, contents) = splitHeader(file2lines(file))
    RngBase().shuffleInSitu(contents)
    // Rounded up, so 25 rows with 10 per file give 3 files.
    val numOutFiles = math.ceil(contents.length.toDouble / numLines).toInt
    assert(numOutFiles > 1, "numOutFiles <= 1")
    val argFmt = getFmt(numOutFiles)
    val filenameFmt = "%s/%s.csv".format(dstDir,argFmt)

    for (i <- 0 until numOutFiles) {
      val startIdx = i*numLines
      // The last file takes whatever rows remain, here rows 20 to 24.
      val stopIdx = if (i == numOutFiles-1) contents.length else (i+1)*numLines
      withWriter(filenameFmt.format(i), false) { pw =>
        header.foreach { l => pw.println(l) }
        for (j <- startIdx until stopIdx) {
          pw.println(contents(j))
        }
      }
    }
  }

  /**
   * Pads to the digit count of the file total, so 12 files give "%02d" and names 00 to 11.
   */
  private def getFmt(maxInt: Int) = {
    val argLen = "%s".format(maxInt).length
    "%%0%sd".format(argLen)
  }

  private def splitHeader(lines: Array[String]) = {
    val contentsIdx = lines.indexWhere { x => ! x.startsWith("#") }
    (lines.take(contentsIdx), lines.drop(contentsIdx))
  }
}
