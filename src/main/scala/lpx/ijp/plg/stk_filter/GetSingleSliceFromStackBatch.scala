/*
 * Copies one slice, chosen by a zero-based index, out of each listed stack file and saves it under
 * the same file name in a destination directory, which is created first.
 */
package lpx.ijp.plg.stk_filter

import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util

object GetSingleSliceFromStackBatch extends Util.AppBase {
  def main(args: Array[String]): Unit = {
    if (args.length < 3) {
      usage("<slice index (0-origin)> <dst dir> <stacked image filenames...>")
    }
    val sliceIndex = args(0).toInt
    val dstDir: UtilFile.Name = new UtilFile.Name(args(1))
    dstDir.mkDir()
    args.drop(2).map { f => new UtilFile.Name(f) }.foreach { srcFilename =>
      val ips = UtilImg.openAsIpsOrRaise(srcFilename.given)
      // A stack with too few slices is reported and skipped, so the batch goes on.
      if (ips.size > sliceIndex) {
        UtilImg.saveAs(ips(sliceIndex), dstDir addAsChild srcFilename)
      } else {
        println("Too thin: '%s': ignored." format srcFilename.given)
      }
    }
  }
}
