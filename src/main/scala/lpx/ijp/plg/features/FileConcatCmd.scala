/*
 * Prints a header built from the list file name, then copies to standard output the non-blank
 * lines not starting with '#' from each feature file the list names, in list order.
 */
package lpx.ijp.plg.features

import lpx.ijp.lib.UtilFile

object FileConcatCmd extends lpx.ijp.lib.Util.AppBase {
  private def printContent(ftFilename:String):Unit = {
    for (l <- UtilFile.file2lines(ftFilename)) {
      if (l.length > 0 && l(0) != '#') println(l)
    }
  }

  override def main(args: Array[String]): Unit = {
    if (args.length != 3) usage("<list file> <feature file dir> <feature suffix>")
    val listFile = args(0)
    val ftFileDir = args(1)
    val ftFileSuffix = args(2)

    val lines = UtilFile.file2lines(listFile)
    println(LpxFeatures296.genHeader(listFile))
    for (l <- lines) {
      if (l.length > 0 && l(0) != '#') {
        // List entry "a" with suffix ".ft" reads "<dir>/a.ft".
        printContent(ftFileDir + "/" + l + ftFileSuffix)
      }
    }
  }
}
