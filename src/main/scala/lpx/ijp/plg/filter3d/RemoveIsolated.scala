/*
 * Keeps a nonzero voxel only if at least one voxel in its neighbourhood envelope is also nonzero.
 * The stack is padded by one voxel on every side, so envelope lookups for scanned voxels stay
 * inside it. Each result slice receives only the surviving values.
 */
package lpx.ijp.plg.filter3d

import ij.ImageStack

import lpx.ijp.lib.{ ProcPaddedStk, ImgBase }
import lpx.ijp.lib.UtilImg._

import ij.process.ImageProcessor

final class RemoveIsolated(nei: NeiBase) extends ProcPaddedStk(1) {
  def titlePostfix = mkTitle("removeIsolated", nei.forTitle)
  def procPaddedStk(ist: ImageStack): ImageStack = {

    val (numX, numY, numZ) = dim(ist)

    val voxelMgr = new VoxelMgr(ist)

    ist2istZ(
      ist,
      (ip: ImageProcessor, z: Int) => {
        ImgBase(ip).mkRet(
          ip,
          (ipDst: ImageProcessor) => {
            // The first and last slices and the outer x, y ring are skipped, which matches the
            // one-voxel padding.
            if (z != 0 && z != numZ - 1) {
              voxelMgr.selZ(z) match {
                case triSli => {
                  for (y <- 1 until numY - 1; x <- 1 until numX - 1) {
                    val center = triSli.getIntensity(x, y)
                    if (center != 0) {
                      val envelopeInt = triSli.getIntensitiesFromCoors(nei.envelope(x, y, z))
                      // A voxel whose envelope is all zero, for example a lone bright spot, is not
                      // copied into the result.
                      if (envelopeInt.exists({ eInt => eInt != 0 }))
                        ipDst.setf(x, y, center)
                    }
                  }
                }
              }
            }
          }
        )
      }
    )
  }
}
