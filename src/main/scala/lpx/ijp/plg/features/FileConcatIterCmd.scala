/*
 * For each file that iterFiles visits under the list-file directory, writes one output file into
 * the destination directory: a header, then the non-blank lines not starting with '#' from every
 * feature file that list names. readContent appends into the single buffer that accArr supplies,
 * and the result is written once per list.
 */
package lpx.ijp.plg.features

import lpx.ijp.lib.{Util, UtilFile}

import scala.collection.mutable.ArrayBuffer

object FileConcatIterCmd extends lpx.ijp.lib.Util.AppBase {
  private def readContent(buf:ArrayBuffer[String], ftFilename:String):Unit = {
    for (l <- UtilFile.file2lines(ftFilename)) {
      if (l.length > 0 && l(0) != '#') buf += l
    }
  }

  private def getDstFilename(listFilename:String, dstDir:String):String = {
    val n = new UtilFile.Name(listFilename)
    n.swapDir(dstDir)
  }

  override def main(args: Array[String]): Unit = {
    if (args.length != 4) usage("<list file dir> <feature file dir> <feature suffix> <dst dir>")
    val listFileDir = args(0)
    val ftFileDir = args(1)
    val ftFileSuffix = args(2)
    val dstDir = args(3)

    UtilFile.mkDir(dstDir)

    iterFiles(listFileDir)({case (f, _, _) =>
      val basenames = UtilFile.file2lines(f)
      val outLines = Util.accArr[String](buf => {
        buf += LpxFeatures296.genHeader(f)
        for (l <- basenames) {
          // Blank and '#' lines in the list are skipped as well, so prefixing an entry with '#'
          // leaves it out.
          if (l.length > 0 && l(0) != '#') readContent(buf, ftFileDir + "/" + l + ftFileSuffix)
        }
      })
      UtilFile.lines2file(outLines, getDstFilename(f, dstDir))
    })
  }
}
