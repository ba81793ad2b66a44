/*
 * Command-line smoke test that only loads the given PDF with UtilImg.openPdfFile and discards the
 * result.
 */
package lpx.ijp.lib

import Util._

object UtilImgTestCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.length != 1)
      usage("<PDF-file>")
    UtilImg.openPdfFile(args(0))
  }
}
