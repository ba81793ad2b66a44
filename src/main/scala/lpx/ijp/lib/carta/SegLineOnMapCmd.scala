/*
 * Command-line entry that takes six arguments, builds the group path stack from the cluster and
 * group files, and saves it as a TIFF.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.{Util, UtilImg}

object SegLineOnMapCmd extends Util.AppBase {
  def main(args: Array[String]) {
    if (args.size != 6)
      usage("<clFile> <grpFile> <ipWidth> <lineWidth> <dotRadius> <dstTiff>")
    
    UtilImg.saveAsTiff(
      SegLineOnMap.mkIst(args(0), args(1), args(2).toInt, args(3).toInt, args(4).toInt),
      args(5)
    )
  }
}
