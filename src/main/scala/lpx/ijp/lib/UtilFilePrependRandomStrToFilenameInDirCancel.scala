/*
 * Cuts the first numChars characters off the base name of every regular file below each given
 * directory, reversing UtilFilePrependRandomStrToFilenameInDir, and prints how many files were
 * renamed.
 */
package lpx.ijp.lib

object UtilFilePrependRandomStrToFilenameInDirCancel extends Util.AppBase {

  import lpx.ijp.lib.UtilFile._
  
  override
  def main(args: Array[String]): Unit = {
    if (args.size <= 1) {
      usage(
        "<numChars|-> <targetDir...>")
    }

    val numChars = Util.toIntWithDefault(args(0), 8)
    require(numChars > 0)

    val newFileNamesSeq =
      args.drop(1).map(Name(_)) map { dirName =>
        require(dirName.isDir, "not directory: %s".format(dirName.given))
        removePrependedStrToFilenameInDir(dirName, numChars)
      }

    println("%s file(s) renamed.".format(newFileNamesSeq.map { _.size }.sum))
  }

  private def removePrependedStrToFilenameInDir(dirName: Name, numChars: Int): Seq[Name] = {
    Util.accArr[Name] { acc =>
      dirName.getChildRecursive_ withFilter { _.isNormalFile } foreach { fileName =>
        val basename = fileName.basename
        // Base names of numChars characters or fewer are skipped; with 8, "Xk3Q9zPpphoto.jpg"
        // becomes "photo.jpg", and nothing checks what the removed characters were.
        if (basename.size > numChars) {
          val newFileName = fileName swapBase_ (basename.drop(numChars))
          fileName renameTo newFileName
          acc += newFileName
        }
      }
    }
  }
}
