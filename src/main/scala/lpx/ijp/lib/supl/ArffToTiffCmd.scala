/*
 * Loads an ARFF file, converts it to an image with toIp using the vertical-vector flag, and saves
 * it as a TIFF.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._
import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib.UtilVct._
import Arff.Implicits._

object ArffToTiffCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size != 3) usage("<src arff> <verticalVector:t|f> <dst tiff>")
    saveAsTiff(Arff loadFile args(0) toIp (chrToBool(args(1))), args(2))
  }
}
