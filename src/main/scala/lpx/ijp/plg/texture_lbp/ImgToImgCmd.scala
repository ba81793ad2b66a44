package lpx.ijp.plg.texture_lbp

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg

/** Command line tool to convert image with LBP filter */
object ImgToImgCmd extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.length != 3) usage("<src img> <dst img> <lbpArg:%s>".format(Features.argStrForCmdLine))
    val istSrc = UtilImg.openAsIstOrRaise(args(0))
    // The LBP argument is third, for example "avg~inv". An unparsable value throws before anything
    // is saved.
    val istDst = Features.parseFromStr(args(2)).procBase(istSrc)
    UtilImg.saveAs(istDst, args(1))
  }
}
