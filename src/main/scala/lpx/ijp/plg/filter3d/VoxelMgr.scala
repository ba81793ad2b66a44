package lpx.ijp.plg.filter3d

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg

/** Manages voxel (3d) access to an image stack.
  */
private[plg] final class VoxelMgr(ist: ImageStack) {
  val (numX, numY, numZ) = UtilImg.dim(ist)
  /** the image processor array, it's `.length` represents the number of Z slices in this context.
    */
  val ips = UtilImg.ist2ips(ist)
  def selZ(z: Int): TriSli = {
    // Slices are 0-based. The first and last slices are rejected because the triple needs a
    // neighbour slice on each side.
    require(1 <= z && z < numZ - 1, "invalid Z range")
    new TriSli(z, ips(z - 1), ips(z), ips(z + 1))
  }
  def get(x: Int, y: Int, z: Int) = ips(z).get(x, y)
  def getf(x: Int, y: Int, z: Int) = ips(z).getf(x, y)
  /**
   * This is a 0-based bounds test; get and set do no bounds check of their own.
   */
  def inRange(x: Int, y: Int, z: Int) = 0 <= x && x < numX &&
                                        0 <= y && y < numY &&
                                        0 <= z && z < numZ
  def set(x: Int, y: Int, z: Int, value: Int) = ips(z).set(x, y, value)
  def setf(x: Int, y: Int, z: Int, value: Float) = ips(z).setf(x, y, value)
}
