/*
 * Command-line run: loads an image, seeds the monotonic filter (4-connected) at the given x y
 * pairs, and saves the result.
 */
package lpx.ijp.plg.monotonic

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg

object CmdTest extends Util.AppBase {
  def main(args: Array[String]) {
    // Two file names plus whole x y pairs give an even count.
    if (args.length < 2 || args.length % 2 != 0)
      usage("<srcImgFile> <dstImgFile> <x0> <y0> <x1> <y1> ...")
    
    val istSrc = UtilImg.openAsIstOrRaise(args(0))
    val dstImgFile = args(1)
    val xys =
      (args.drop(2).grouped(2) map { xy => (xy(0).toInt, xy(1).toInt) })
    
    val pointRoi =
      Common.xys2pointRoi(xys.toSeq)
    
    UtilImg.saveAs(
        new Monotonic(true, pointRoi).procStk(istSrc), dstImgFile)
  }
}
