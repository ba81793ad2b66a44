/*
 * Command-line entry that reads image paths, one per line, from a text file and keeps the regular
 * files. It parses the remaining ten arguments into Options and saves the resulting stack.
 */
package lpx.ijp.plg.dir_to_stk

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib._

object ListedFileToStkCmd extends AppBase {
  override def main(args: Array[String]) {
    if (args.size != 12) {
      usage("<lineFile> <dstImgFilename> " + Options.usage)
    }

    val srcFileNames = new UtilFile.Name(args(0)).readAsFileLines_.filter(_.isNormalFile)
    val dstName = args(1)
    val opts = Options(args.drop(2))

    val dirToStk = new DirToStk(srcFileNames, args(0), opts)
    UtilImg.saveAs(dirToStk(), dstName)
  }
}
