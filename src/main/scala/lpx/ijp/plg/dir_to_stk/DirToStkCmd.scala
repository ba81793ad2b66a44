/*
 * Command-line entry that takes a source directory, a recursive flag, an output name and ten
 * option arguments. It collects the regular files, flat or recursively, builds a DirToStk titled
 * with the directory argument and saves the stack.
 */
package lpx.ijp.plg.dir_to_stk

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.UtilFile.Name
import lpx.ijp.lib._

object DirToStkCmd extends AppBase {
  override def main(args: Array[String]) {
    import lpx.ijp.lib.Util._
    if (args.size != 13) {
      usage("<dirName> <recursive: t|F|-> <dstImgFilename>" + Options.usage)
    }

    val srcDirName = new Name(args(0))
    val srcFileNames =
      if (toBooleanWithDefault(args(1), false)) srcDirName.getChildRecursive_.filter(_.isNormalFile)
      else srcDirName.getChild_.filter(_.isNormalFile)
    val dstName = args(2)
    val opts = Options(args.drop(3))

    val dirToStk = new DirToStk(srcFileNames, args(0), opts)
    UtilImg.saveAs(dirToStk(), dstName)
  }
}
