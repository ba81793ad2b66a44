/*
 * Renames every regular file below the given directories by putting a random string of numChars
 * characters from a named character set in front of its base name. The count and set name are read
 * through Util.toIntWithDefault with 8 and Util.toSymbolWithDefault with 'alphabet. A fresh string
 * is drawn whenever the walk reaches another directory, and the recursive listing returns each
 * directory's entries as one block, so files in one directory share a prefix. The total number of
 * renamed files is printed.
 */
package lpx.ijp.lib

object UtilFilePrependRandomStrToFilenameInDir extends Util.AppBase {

  import lpx.ijp.lib.UtilFile._
  
  override 
  def main(args: Array[String]): Unit = {
    // At least three arguments are needed: the count, the set name and one directory.
    if (args.size <= 2) {
      usage(
        "<numChars:-> <useChars:-> <target dir...>" +
          "\n" +
          "useChars: alphabet, upperAlphabet, lowerAlphabet, digit, alphabetAndDigit, hexDigit")
    }

    val numChars = Util.toIntWithDefault(args(0), 8)
    require(numChars > 0)

    val useChars = argToChars(Util.toSymbolWithDefault(args(1), 'alphabet))
    
    val rnd = lpx.ijp.lib.rng.RngBase("time")
    
    val newFileNamesSeq = 
      args.drop(2).map(Name(_)) map { dirName =>
        require(dirName.isDir, "not directory: %s".format(dirName.given))
        prependStrToFilenameInDir(rnd, numChars, useChars, dirName)
      }

    println("%s file(s) renamed.".format(newFileNamesSeq.map{_.size}.sum))
  }

  private def prependStrToFilenameInDir(rnd: lpx.ijp.lib.rng.RngBase, numChars: Int, useChars: Array[Char], dirName: Name): Seq[Name] = {
    var lastDir = dirName.dir
    var lastRandomStr = makeRandomStr(numChars, useChars, rnd)
    
    (dirName.getChildRecursive_ withFilter { _.isNormalFile } map { fileName =>
      val newDir = fileName.dir
      // A new random string is drawn only when the directory differs from the previous file's.
      if (lastDir != newDir) {
        lastDir = newDir
        lastRandomStr = makeRandomStr(numChars, useChars, rnd)
      }
      // Only the base name changes: "d/photo.jpg" with "Xk3Q" becomes "d/Xk3Qphoto.jpg".
      val newFileName = fileName prependToBasename_ lastRandomStr
      fileName renameTo newFileName
      newFileName
    })
  }

  private def makeRandomStr(numChars: Int, chars: Array[Char], rnd: lpx.ijp.lib.rng.RngBase): String =
    rnd.pickSamples(chars, numChars).mkString
  
  /**
   * 'hexDigit gives 0 to 9 then a to f, 16 chars; a name not listed here throws MatchError.
   */
  private def argToChars(arg: Symbol) : Array[Char] = {
    val cs : Array[Char] = arg match {
      case Symbol("alphabet") => argToChars('upperAlphabet) ++ argToChars('lowerAlphabet)
      case Symbol("upperAlphabet") => ('A' to 'Z').toArray
      case Symbol("lowerAlphabet") => ('a' to 'z').toArray
      case Symbol("digit") => ('0' to '9').toArray
      case Symbol("alphabetAndDigit") => argToChars('alphabet) ++ argToChars('digit)
      case Symbol("hexDigit") => argToChars('digit) ++ ('a' to 'f').toArray[Char]
    }
    require(!cs.isEmpty)
    cs
  }
}
