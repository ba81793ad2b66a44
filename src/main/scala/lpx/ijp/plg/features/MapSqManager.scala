package lpx.ijp.plg.features

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.SqZ

/**
 * Manager of the grid of squares used for making a feature map.
*/
class MapSqManager(ist: ImageStack, sizeX: Int, sizeY: Int, stepX: Int, stepY: Int) {
  /**
   * All three sizes come from the stack, so every slice shares one grid of squares.
   */
  private val (numX, numY, numZ) = UtilImg.dim(ist)
  
  /** Number of squares along x */
  val shrinkNumX = (numX - sizeX) / stepX + 1
  /** Number of squares along y */
  val shrinkNumY = (numY - sizeY) / stepY + 1

  /**
   * Making SqZ covering every slice with the given steps.
   */
  def mkSqWithZs(): Array[SqZ] = {
    (for (z <- 0 until numZ;
          y <- 0 until numY - sizeY + 1 by stepY;
          x <- 0 until numX - sizeX + 1  by stepX)
    yield new SqZ(x, y, sizeX, sizeY, z)
    ).toArray
  }

  /**
   * Publish the image processor for the result.
   * The size is shrinked by the step sizes
   */
  def mkShrinkIp(base: ImgBase): ImageProcessor = {
    // Example: numX = 100, sizeX = 10, stepX = 5 gives (90 / 5) + 1 = 19 columns, one per square
    // start x = 0, 5, ..., 90.
    base.mk(shrinkNumX, shrinkNumY)
  }

  /**
   * Set the specified intensity to the processor.
   */
  def setIntensityToShrinkIps(ipsShrink: Array[ImageProcessor], r: SqZ, value: Float) {
    // A square start divided by the step gives its cell, so x = 90 with stepX = 5 lands at index
    // 18, the last of 19.
    ipsShrink(r.z).setf(r.x / stepX, r.y / stepY, value)
  }
}
