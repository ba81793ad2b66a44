/*
 * Reads a text file of integer RGB triples and prints, for each one, the tab-separated codes that
 * ConvFromRgbByStk derives from the given stack, echoing blank and '#' lines unchanged.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg

/** Usage: java lpx.ijp.plg.color.ConvFromRgbByStkForRgbTxtCmd <rgb-coded.txt> <rgb-conv.stk> */
object ConvFromRgbByStkForRgbTxtCmd extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.length != 2) usage("<rgb-coded.txt> <rgb-conv.stk>")
    val conv = new ConvFromRgbByStk(UtilImg.openAsIstOrRaise(args(1)))

    UtilFile.file2linesIter(args(0)) { (l, n) =>
      if (l.isEmpty || l.trim.startsWith("#")) {
        println(l)
      } else {
        // Leading whitespace yields an empty first field, so an indented triple fails the size
        // check.
        val flds = l.split("[ \t]+")
        require(flds.size == 3, "flds.size must be 3")
        val code = conv.conv(flds(0).toInt, flds(1).toInt, flds(2).toInt)
        println(code.map(_.toString).mkString("\t"))
      }
    }
  }
}
