package lpx.ijp.plg.reg_by_rot

import scala.Array.canBuildFrom
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcConvUseZ

/**
 * IJ processing class of registration where:
 *  Apply calculated rotation to the stack.
 *
 * @constructor arguments.
 *
 * @param degrees    accumlated rotation for each layer
 * @param interpolationSym  'nearestNeighbor, 'bilinear or 'bicubic
 * @param bg         initializing pixel value
 */
class ProcApply(
  degrees: Array[Double],
  interpolationSym: Symbol,
  bg: Double) extends ProcConvUseZ {
  override def titlePostfix =
    mkTitle("regByRotApply", interpolationSym, bg)

  override def procSliWithZ(ipSrc: ImageProcessor, z: Int) = {
    // Rotating a copy leaves the source slice unchanged.
    val ipDst = ipSrc.duplicate
    // This value fills the corners uncovered by the rotation.
    ipDst setBackgroundValue bg
    ipDst setInterpolationMethod interpolationMethod
    // degrees needs an entry for every z this is called with, hence the length check in Ijp.
    ipDst rotate (degrees(z))
    ipDst
  }

  /**
   * Interpolation method.
   */
  private val interpolationMethod = Ijp getInterpolationMethod(interpolationSym)
}
