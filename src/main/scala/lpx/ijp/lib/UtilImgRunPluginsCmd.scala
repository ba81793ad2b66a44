/*
 * Command-line tool that opens an image's current processor, applies ImageJ commands given as name
 * and options pairs through runPlugins, and saves the result.
 */
package lpx.ijp.lib

import ij.process.ImageProcessor
import UtilImg._
import Util._

// Open src, Run plugin, then Save as dst
object UtilImgRunPluginsCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    // The arguments after pluginsDir must pair up; for example, Median... radius=2 forms one
    // command.
    if (args.length < 5 || args.drop(3).length % 2 != 0)
      usage("<ipSrc> <ipDst> <pluginsDir> <cmd1> <arg1> <cmd2> <arg2>... ")
    val cmds: Array[Array[String]] = for (cmdAndArg <- args.drop(3).grouped(2).toArray) yield {
      val cmd = cmdAndArg(0); val arg = cmdAndArg(1)
      Array(cmd, arg)
    }
    val ipSrc: ImageProcessor = {
      prepareExtPlugins(args(2))
      openAsIpOrRaise(args(0))
    }
    val ipDst = runPlugins(ipSrc, cmds)
    saveAs(ipDst, args(1))
  }
}
