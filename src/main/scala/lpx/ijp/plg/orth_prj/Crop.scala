/*
 * Masks a float stack by the intersection of three orthogonal projections, so a voxel keeps its
 * source value only where every projection covers it.
 */
package lpx.ijp.plg.orth_prj

import lpx.ijp.lib._

import ij.ImageStack
import ij.process.ImageProcessor

private final class Crop(ipXy: ImageProcessor,
                         ipXz: ImageProcessor,
                         ipZy: ImageProcessor) extends ProcStk {
  private val (numX, numY, numZ) = Common.getNumXyz(ipXy, ipXz, ipZy)

  // ---- implement/override ----

  override def titlePostfix: String = mkTitle("orthPrj")

  /**
   * The stack must be numX by numY with numZ slices, or a require throws.
   */
  override def procStk(istSrc: ImageStack): ImageStack = {
    val (dimX, dimY, dimZ) = UtilImg.dim(istSrc)
    require(dimX == numX, "numX mismatch")
    require(dimY == numY, "numY mismatch")
    require(dimZ == numZ, "numZ mismatch")
    val ipsSrc = UtilImg.ist2ips(istSrc)
    val ipsDst = Array.ofDim[ImageProcessor](numZ)

    for (z <- 0 until numZ) {
      val ipSrc = ipsSrc(z)
      val ipDst = ImgF.mk(ipXy)
      val (w, h) = UtilImg.dim(ipDst)
      for (y <- 0 until h; x <- 0 until w) {
        if (ipXy.get(x, y) > 0 && ipXz.get(x, z) > 0 && ipZy.get(z, y) > 0) {
          // Voxels outside the intersection keep whatever ImgF.mk initialised them to.
          ipDst.setf(x, y, ipSrc.getf(x, y))
        }
      }
      ipsDst(z) = ipDst
    }
    UtilImg.ips2ist(ipsDst)
  }
}
