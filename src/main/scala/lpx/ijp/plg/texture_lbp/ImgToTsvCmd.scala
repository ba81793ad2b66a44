/*
 * Command line entry that parses an LBP variant and passes the image path as the only argument to
 * that extractor's main.
 */
package lpx.ijp.plg.texture_lbp

import lpx.ijp.lib.Util

/** Command line tool to extract LBP */
object ImgToTsvCmd extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.length != 2) usage("<src img> <lbpArg:%s>".format(Features.argStrForCmdLine))
    Features.parseFromStr(args(1)).main(Array(args(0)))
  }
}
