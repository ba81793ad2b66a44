/*
 * Batch crop from the command line: eleven arguments give the start corner, end corner and step on
 * each axis. Each file that iterFiles yields from the source line-file or dir is then cropped with
 * Crop and saved as TIFF in the destination directory.
 */
package lpx.ijp.plg.crop

import lpx.ijp.lib.UtilFile.Name
import lpx.ijp.lib.{ UtilImg, UtilFile, Util }

object Cmd extends Util.AppBase {

  def main(args: Array[String]): Unit = {
    if (args.size != 11) {
      usage("<x0> <y0> <z0> <x1> <y1> <z1> <dx> <dy> <dz> <line-file or dir> <dst dir>")
    }
    val x0 = args(0).toInt
    val y0 = args(1).toInt
    val z0 = args(2).toInt
    val x1 = args(3).toInt
    val y1 = args(4).toInt
    val z1 = args(5).toInt
    val dx = args(6).toInt
    val dy = args(7).toInt
    val dz = args(8).toInt
    val src = args(9)
    val dst = args(10)
    UtilFile.mkDir(dst)

    def getDstFilename(srcFilename: String): String =
      // Keeps the source file name and swaps only its directory for dst.
      new Name(srcFilename).swapDir(dst)

    iterFiles(src, proc = (f, idx, thr) => {
      UtilImg.saveAsTiff(new Crop(UtilImg.openAsIstOrRaise(f), x0, y0, z0, x1, y1, z1, dx, dy, dz).procStk(None), getDstFilename(f))
    })
  }
}
