package lpx.ijp.lib

/**
 * usage: <progname> <dir>
 *
 * print all file names in the dir.
 */
object UtilFileTestCmdDir2Files extends Util.AppBase {

  import lpx.ijp.lib.UtilFile._

  override 
  def main(args: Array[String]) = {
    if (args.size != 1) {
      usage("<dir>")
    }

    // A missing or non-directory argument prints nothing.
    dir2files(args(0)) foreach { f =>
      println("%s".format(f))
    }
  }
}
