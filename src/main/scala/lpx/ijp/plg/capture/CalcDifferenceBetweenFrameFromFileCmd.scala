/*
 * Opens each image file that iterFiles yields from the given directory, in turn. For each one it
 * prints the index, the file name and the difference from the previous file's image, compared
 * every stepCmpPix pixels.
 */
package lpx.ijp.plg
package capture

import ij.process.ImageProcessor
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg

object CalcDifferenceBetweenFrameFromFileCmd extends Util.AppBase {

  override def main(args: Array[String]): Unit = {
    if (args.size != 2) usage("<stepCmpPix:1> <dir>")
    
    val stepCmpPix = Util.toIntWithDefault(args(0), 1)
    
    var ipPrevOpt: Option[ImageProcessor] = None
    
    iterFiles(args(1), 1, false, { (filename, idx, _) =>
      val ipCurrOpt = Some(UtilImg.openAsIpOrRaise(filename))
      val diff = ipPrevOpt match {
        case Some(ip) => Capture.calcDifference(ipPrevOpt, ipCurrOpt, stepCmpPix)
        // The first file has no predecessor, so it reports 255.0 (0xff) instead of calling
        // calcDifference.
        case None => 0xff.toDouble
      }
      println("%s: %s: %s".format(idx, filename, diff))
      ipPrevOpt = ipCurrOpt
    })
  }
}
