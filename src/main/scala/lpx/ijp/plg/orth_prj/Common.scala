/*
 * Checks that the three projection images agree on sizes and returns the shared (X, Y, Z)
 * dimensions.
 */
package lpx.ijp.plg.orth_prj

import lpx.ijp.lib._

import ij.process.ImageProcessor

private object Common {
  def getNumXyz(ipXy: ImageProcessor, ipXz: ImageProcessor, ipZy: ImageProcessor) = {
    val (numX, numY) = UtilImg.dim(ipXy)
    val (nx, numZ) = UtilImg.dim(ipXz)
    val (numZ1, ny) = UtilImg.dim(ipZy)

    // The xy image is X by Y, xz is X by Z and zy is Z by Y, so each axis is read twice and the
    // two readings must match.
    require(numX == nx, "numX mismatch")
    require(numY == ny, "numY mismatch")
    require(numZ == numZ1, "numZ mismatch")

    (numX, numY, numZ)
  }
}
