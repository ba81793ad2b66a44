/*
 * Builds a layered PSD with ImageMagick from a shift map: a blank background sized to the
 * destination, one temporary PSD per destination slice holding that slice shifted by its offset,
 * then one merge of the background with every layer into the output. Temporary files are named up
 * front and deleted in finally.
 */
package lpx.ijp.lib.registration.serial_shift_xy

import ij._
import lpx.ijp.lib._

final class SavePsdUseShiftMap(
  useShiftMapToSli: UseShiftMapToSli,
  imageMagickConverterCmd: String,
  dstFilename: String) extends ProcNotShow {
  require(dstFilename.toLowerCase.endsWith(".psd"))

  override def proc(istSrc: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit = {
    process(istSrc)
  }

  private val tmpPrefix = "Lpx_Registration_serialShiftXy_SavePsd_"

  def process(istSrc: ImageStack): Unit = {
    val shell = new NativeShell(Some((x: String) => println("stdout: %s".format(x))))
    val tmpFilenameBg = UtilFile.mkTmpFile(tmpPrefix, ".tif")
    val tmpFilenameTifs = for (z <- 0 until useShiftMapToSli.dstZ) yield UtilFile.mkTmpFile(tmpPrefix + z, ".tif")
    val tmpFilenamePsds = for (z <- 0 until useShiftMapToSli.dstZ) yield UtilFile.mkTmpFile(tmpPrefix + z, ".psd")
    try {

    {
      val (numX, numY) = useShiftMapToSli.getDstNumXy(istSrc)
      // Blank 8-bit canvas of the full destination size; each layer's offset is measured against
      // it.
      UtilImg.saveAsTiff(Img8.mk(numX, numY), tmpFilenameBg)
    }
    for (z <- 0 until useShiftMapToSli.dstZ) {
      val tmpFilenameTif = tmpFilenameTifs(z)
      val tmpFilenamePsd = tmpFilenamePsds(z)

      val (ip, dx, dy) = useShiftMapToSli.calcDrawXyIpAtZ(istSrc, z)
      UtilImg.saveAsTiff(Img8.asType(ip, false), tmpFilenameTif)
      // The affine 1,0,0,1,dx,dy is a pure translation, so dx=5, dy=-3 draws the slice 5 pixels
      // right and 3 up; -label names the layer by its slice index.
      val cmd = "%s %s -label %s %s -alpha on -affine 1,0,0,1,%s,%s -transform %s".format(
        imageMagickConverterCmd,
        tmpFilenameBg,
        z,
        tmpFilenameTif,
        dx,
        dy,
        tmpFilenamePsd)
      println("%s".format(cmd))
      shell.run(cmd)
    }

    {
      // index [1] picks the layer image of each temporary PSD
      val s = (tmpFilenamePsds.map(_ + "[1]")).mkString(" ")
      // The background goes first, then the layers in slice order.
      val cmd = "%s %s %s %s".format(imageMagickConverterCmd, tmpFilenameBg, s, dstFilename)
      println("%s".format(cmd))
      shell.run(cmd)
    }

    } finally {
    // Temporary files are removed whether or not every command returns normally.
    UtilFile.deleteIfExists(tmpFilenameBg)
    for (f <- tmpFilenameTifs) UtilFile.deleteIfExists(f)
    for (f <- tmpFilenamePsds) UtilFile.deleteIfExists(f)
    }
  }

}
