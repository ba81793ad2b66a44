package lpx.ijp.plg.sli_interp

import lpx.ijp.lib.ImgF
import lpx.ijp.plg.dist_trfm.Ssed8
import ij.ImageStack
import ij.process.ImageProcessor

/**
 * applies EDT on all frames, taking the signed square root of the squared distances.
 */
object Edt extends Process {
  /**
   * Squared distances come first, then the signed square root keeps each pixel's sign.
   */
  def proc(ist: ImageStack) = sqrtWithSign(ssed(ist))

  private val ssed = new Ssed8(true)
  
  private val sqrtWithSign =
    ImgF.PixelWise.toProcConv((ip: ImageProcessor) => ImgF.PixelWise.sqrtWithSign(ip))
  
}
