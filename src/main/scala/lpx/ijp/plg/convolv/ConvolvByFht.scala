/*
 * Convolves through Fht: the PSF is transformed once, then each target image is transformed,
 * multiplied by it, inverse-transformed and quadrant-swapped.
 */
package lpx.ijp.plg.convolv

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Fht
import lpx.ijp.lib.UtilImg.ist2ist

object ConvolvByFht {

  /**
   * Returns the Fht itself rather than a plain processor.
   */
  def dim2x2(ipTgt: ImageProcessor, ipPsf: ImageProcessor): Fht = {
    val fhtPsf = new Fht(ipPsf)
    fhtPsf.transform()
    dim2xFht2(ipTgt, fhtPsf)
  }

  def dim3x2(istTgt: ImageStack, ipPsf: ImageProcessor): ImageStack = {
    val fhtPsf = new Fht(ipPsf)
    fhtPsf.transform()
    ist2ist(istTgt, dim2xFht2(_, fhtPsf))
  }
  
  private def dim2xFht2(ipTgt: ImageProcessor, fhtPsf: Fht): Fht = {
    val fhtTgt = new Fht(ipTgt)
    fhtTgt.transform()
    val fhtDst = fhtTgt.multiply(fhtPsf)
    fhtDst.inverseTransform()
    fhtDst.swapQuadrants()
    fhtDst
  }

}
