/*
 * Moves each regular file directly inside the target directory into the destination directory,
 * creating the destination if needed. It then writes an empty file under the old name, leaving a
 * zero-length placeholder behind; subdirectories are not visited.
 */
package lpx.ijp.lib

object UtilFileMoveButOrgFilenameIsLeave extends Util.AppBase {
  import lpx.ijp.lib.UtilFile._

  override def main(args: Array[String]): Unit = {
    if (args.size != 2) usage("<target dir> <dst dir>\n")

    val tgtDirName = Name(args(0))
    val dstDirName = Name(args(1))
    require(!(tgtDirName isSame dstDirName), "same dir specified.")
    dstDirName.mkDir
    require(dstDirName.isDir, "make destination dir failed.")

    (tgtDirName.getChild_ filter { _.isNormalFile } foreach { tgtChild =>
      val dstFileName = dstDirName addAsChild_ tgtChild.withoutDir_
      println("move %s -> %s".format(tgtChild.canonical, dstFileName.canonical))
      tgtChild copyTo dstFileName
      tgtChild.deleteIfExists
      tgtChild writeString ""
    })
  }
}
