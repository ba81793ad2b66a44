/*
 * Command-line check that converts a PDF into an image file through UtilImg.openPdfFile and
 * UtilImg.saveAs.
 */
package lpx.ijp.lib

import Util._

object UtilImgOpenPdfTestCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.length != 2)
      usage("<src pdf file> <dst image file>")
    val imp = UtilImg.openPdfFile(args(0))
    UtilImg.saveAs(imp.get, args(1))
  }
}
