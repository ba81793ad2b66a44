/*
 * Writes facts about an ImageJ image to the log: its size, type names picked by ImgBase.byType,
 * its original and current file info, and optionally the values of the four corner pixels of every
 * slice. procImp is called by Ijp's showImgInfo mode and by main. main opens each command-line
 * path and always asks for the corner values.
 */
package lpx.ijp.plg.ij_tool

import lpx.ijp.lib.Util._
import ij.ImagePlus
import lpx.ijp.lib.UtilIj
import ij.process.ImageProcessor

import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.ImgBase

object ImgInfo extends AppBase {
  def main(args: Array[String]): Unit = {
    if (args.size < 1) {
      usage("<image files...>")
    }
    for (f <- args) {
      procFilename(f)
    }
  }
  def procImp(imp: ImagePlus, writeSqVal: Boolean): Unit = {
    def ip2strOfType(ip: ImageProcessor): String = {
      ImgBase.byType(ip,
          "binaryProcessor", "byteProcessor", "shortProcessor",
          "floatProcessor", "colorProcessor")
    }
    def imp2strOfType(imp: ImagePlus): String = {
      ImgBase.byType(imp,
          "byte (GRAY8, 8bit unsigned)",
          "word (GRAY16, 16bit unsigned)",
          "float (GRAY32, 32bit float)",
          "color256 (COLOR256, 8bit indexed color)",
          "colorRGB (COLOR_RGB, 3 * 8bit unsigned)")
    }
    // getPixel returns a raw int. For float images it is the bit pattern, hence intBitsToFloat,
    // and for RGB images it is split into three channel values.
    def getPixStr(ip: ImageProcessor, x: Int, y: Int): String = {
      val code = ip.getPixel(x, y)
      ImgBase.byType(ip,
          f"$code",
          f"$code",
          f"$code",
          f"${java.lang.Float.intBitsToFloat(code)}",
          {val (r, g, b) = lpx.ijp.lib.UtilColorSpace.RgbObj.int2bytes(code)
            f"$r $g $b"
          })
    }
    def writePixStr(ip: ImageProcessor, x: Int, y: Int, z: Int): Unit = {
      UtilIj.write(f"$x $y $z: ${getPixStr(ip, x, y)}\n")
    }

    val (numX, numY, numZ) = UtilImg.dim(imp)
    UtilIj.write(f"imp.getWidth: $numX, imp.getHeight: $numY, imp.getStackSize: $numZ")
    val d = imp.getDimensions
    UtilIj.write(f"imp.getDimensions width: ${d(0)}, height: ${d(1)}, nChannels: ${d(2)}, nSlices: ${d(3)}, nFrames: ${d(4)}")
    UtilIj.write("type(imp): " + imp2strOfType(imp))
    UtilIj.write("type(ip): " + ip2strOfType(imp.getProcessor))

    UtilIj.write("UtilIj.getFilename: " + UtilIj.getFilename(imp).getOrElse("None"))
    // Option turns a null file info into the "NULL" line instead of a dereference.
    Option(imp.getOriginalFileInfo) match {
    case Some(ofi) => {
      UtilIj.write("getOriginalFileInfo: fileName: " + ofi.fileName)
      UtilIj.write("getOriginalFileInfo: directory: " + ofi.directory)
      UtilIj.write("getOriginalFileInfo: url: " + ofi.url)
    }
    case None => UtilIj.write("getOriginalFileInfo: NULL")
    }
    Option(imp.getFileInfo) match {
    case Some(fi) => {
      UtilIj.write("getFileInfo: fileName: " + fi.fileName)
      UtilIj.write("getFileInfo: directory: " + fi.directory)
      UtilIj.write("getFileInfo: url: " + fi.url)
    }
    case None => UtilIj.write("getFileInfo: NULL")
    }

    // The corners are (0,0), (0,numY-1), (numX-1,0) and (numX-1,numY-1), with z counted from 0. A
    // 1×1 image prints the same pixel four times per slice.
    if (writeSqVal) {
      val ips = UtilImg.ist2ips(imp.getStack)
      for (z <- 0 until numZ) {
        val ipSli = ips(z)
        writePixStr(ipSli, 0, 0, z)
        writePixStr(ipSli, 0, numY - 1, z)
        writePixStr(ipSli, numX - 1, 0, z)
        writePixStr(ipSli, numX - 1, numY - 1, z)
      }
    }
  }

  /**
   * An image that fails to open is reported, and the loop in main goes on to the next path.
   */
  private def procFilename(filename: String): Unit = {
    println(filename)
    UtilImg.open(filename) match {
    case None => println("open failed: %s".format(filename))
    case Some(imp) => procImp(imp, true)
    }
  }
}
