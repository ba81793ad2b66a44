/*
 * Computes the slice shift map for a source stack through BestPath and hands it to
 * SavePsdUseShiftMap, which writes the layered PSD.
 */
package lpx.ijp.lib.registration.serial_shift_xy

import ij._
import lpx.ijp.lib._

final class SavePsdBestPath(
  bestPath: BestPath,
  imageMagickConverterCmd: String,
  dstFilename: String) extends ProcNotShow {
  // Names not ending in .psd fail at construction.
  require(dstFilename.toLowerCase.endsWith(".psd"))

  override def proc(istSrc: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit = {
    process(istSrc)
  }

  def process(istSrc: ImageStack) {
    new SavePsdUseShiftMap(
      bestPath.getUseShiftMapToSli(istSrc),
      imageMagickConverterCmd,
      dstFilename).process(istSrc)
  }

}
