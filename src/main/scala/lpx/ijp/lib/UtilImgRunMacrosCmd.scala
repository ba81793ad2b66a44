/*
 * Command-line tool that opens one image, runs each remaining argument as a macro in turn through
 * runMacros, and saves the result.
 */
package lpx.ijp.lib

import ij.process.ImageProcessor
import UtilImg._
import Util._

object UtilImgRunMacrosCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.length < 4)
      usage("<ipSrc> <ipDst> <pluginsDir> <cmd1> <cmd2>...")
    // Each argument becomes a one-element command, so every macro gets an empty argument string.
    val cmds: Array[Array[String]] = args.drop(3).map(Array(_))
    val ipSrc: ImageProcessor = {
      prepareExtPlugins(args(2))
      openAsIpOrRaise(args(0))
    }
    val ipDst = runMacros(ipSrc, cmds)
    saveAs(ipDst, args(1))
  }
}
