/*
 * Rebuilds a binary 3-D volume from three orthogonal projection masks and shows it as a new stack;
 * the input stack is ignored.
 */
package lpx.ijp.plg.orth_prj

import lpx.ijp.lib._

import ij.{ImageStack, ImagePlus}
import ij.process.ImageProcessor

private final class Bilevel(ipXy: ImageProcessor,
                            ipXz: ImageProcessor,
                            ipZy: ImageProcessor) extends ProcNotShow {
  private val (numX, numY, numZ) = Common.getNumXyz(ipXy, ipXz, ipZy)

  override def proc(_ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit = {
    val ips = Array.ofDim[ImageProcessor](numZ)

    for (z <- 0 until numZ) {
      val ipDst = Img8.mk(ipXy)
      val (w, h) = UtilImg.dim(ipDst)
      for (y <- 0 until h; x <- 0 until w) {
        // A voxel is kept only where all three projections cover it; for example, (3,4,2) needs
        // xy(3,4), xz(3,2) and zy(2,4) all above zero, and anything else stays unset.
        if (ipXy.get(x, y) > 0 && ipXz.get(x, z) > 0 && ipZy.get(z, y) > 0) {
          ipDst.set(x, y, 255)
        }
      }
      ips(z) = ipDst
    }
    show( UtilImg.ips2ist(ips), imp, lpl, "orthPrjB")
  }
}
