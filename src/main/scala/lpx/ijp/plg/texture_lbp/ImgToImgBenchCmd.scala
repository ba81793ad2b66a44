/*
 * Command line entry that loads an image, applies the LBP variant named by the third argument
 * under a benchmark over the given iteration count, and saves the result.
 */
package lpx.ijp.plg.texture_lbp

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg

/** Command line tool to convert image with LBP filter with benchmarking */
object ImgToImgBenchCmd extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.length != 4) usage("<src img> <dst img> <lbpArg:%s> <benth iter|1>".format(Features.argStrForCmdLine))
    val istSrc = UtilImg.openAsIstOrRaise(args(0))
    val iter = Util.toIntWithDefault(args(3), 1)
    // Parsing happens inside the benchmarked block, so its cost is measured along with the filter.
    val istDst = Util.withBenchMs("", iter) {
      Features.parseFromStr(args(2)).procBase(istSrc)
    }
    UtilImg.saveAs(istDst, args(1))
  }
}
