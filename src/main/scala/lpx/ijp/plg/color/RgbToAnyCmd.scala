/*
 * Command-line entry point that opens an RGB image, converts it through a named colour space into
 * a stack under a benchmark wrapper, and saves that stack.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.ImgC
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util

object RgbToAnyCmd extends Util.AppBase {
  def main(args: Array[String]): Unit = {
    import Util.{toIntWithDefault => int}
    if (args.size != 4) usage("<colorSpace> <iter|-> <src> <dst>")
    val colorSpace = new Rgb2ColorSpaceBase(Symbol(args(0)))
    // The second argument is read as a repeat count, with 1 as the default.
    val iter = int(args(1), 1); val ipSrc = UtilImg openAsIpOrRaise args(2)
    assert(ImgC is ipSrc, "RGB image required")
    val dstFilename = args(3)
    val istDst = Util.withBenchMs("", iter) { colorSpace procSliToStk ipSrc }
    UtilImg saveAs (istDst, dstFilename)
  }
}
