/*
 * Marks local maxima of a stack. Each slice is scanned, and a voxel's value is copied into the
 * result slice only when none of its 3D neighbours, excluding itself, is higher.
 */
package lpx.ijp.plg.filter3d

import ij.ImageStack
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg._
import ij.process.ImageProcessor

final class Peak(nei: NeiBase) extends ProcStk {
  def titlePostfix: String = mkTitle("peak", nei.forTitle)
  def procStk(ist: ImageStack): ImageStack = {

    val (numX, numY, _) = dim(ist)

    val intExt = nei.mkIntsExtractorExcludingCenter(ist)

    // prepare result
    ist2istZ(
      ist,
      (ip: ImageProcessor, z: Int) => {
        ImgBase(ip).mkRet(
          ip,
          (ipDst: ImageProcessor) => {
            for (y <- 0 until numY; x <- 0 until numX) {
              val center = ip.getf(x, y)
              // Plateaus count as peaks: a center of 8 with neighbours 8, 2 and 6 has a maximum of
              // 8, and 8 >= 8, so the voxel is kept.
              if (center >= intExt(x, y, z).max) ipDst.setf(x, y, center)
            }
          }
        )
      }
    )

  }
}
