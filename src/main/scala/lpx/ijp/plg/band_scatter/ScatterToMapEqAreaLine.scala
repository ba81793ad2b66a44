/*
 * Marks where a subtracted map changes sign and copies the background-free overlap values there,
 * leaving all other pixels NaN in a 256x256 result.
 */
package lpx.ijp.plg.band_scatter

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg

object ScatterToMapEqAreaLine extends ScatterToMapBase {

  override def titlePostfix() = mkTitle("eqAreaLine")

  // Keeps the overlap values only along the zero line of the subtracted map; everything else is NaN.
  override def scatterToMap(ipScatter: ImageProcessor, ipInteg: ImageProcessor) =
    ImgF.mkRet(256, 256, ipRet => {
      val ipSubt = ScatterToMapSubtYFromX.subtYFromE(ipScatter, ipInteg)
      val ipOverlapWoBg = ScatterToMapOverlapWoBg.procSli(ipScatter)
      val (w, h) = UtilImg.dim(ipSubt);
      // Adding NaN turns every pixel into NaN whatever its starting value, so only pixels set
      // below hold numbers.
      ipRet.add(Double.NaN)
      for (y <- 0 until h; x <- 0 until w) {
        ipSubt.getf(x, y) match {
          // Only the negative side of a sign change is kept, giving a one-pixel-wide line: a -3
          // pixel beside a +2 neighbour is copied, the +2 pixel is not.
          case c if c < 0 && ((y > 0 && ipSubt.getf(x, y - 1) > 0) ||
            (x > 0 && ipSubt.getf(x - 1, y) > 0) ||
            (x < w - 1 && ipSubt.getf(x + 1, y) > 0f) ||
            (y < h - 1 && ipSubt.getf(x, y + 1) > 0f)) =>
            ipRet.setf(x, y, ipOverlapWoBg.getf(x, y))
          // Pixels whose difference is exactly zero also lie on the line.
          case 0 => ipRet.setf(x, y, ipOverlapWoBg.getf(x, y))
          case _ =>
        }
      }
    })
}
