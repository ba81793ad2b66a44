/*
 * Thins a slice with ImageJ's skeletonize on an 8-bit copy, inverting before and after so the
 * result keeps the input's polarity.
 */
package lpx.ijp.plg.bilevel_thin

import ij.process.ByteProcessor
import ij.process.ImageProcessor

import lpx.ijp.lib.Img8

final class BilevelThinIj(
  isRemoveDotsGiven: Boolean, isPostElongGiven: Boolean) 
extends BilevelThinBase {

  val isRemoveDots = isRemoveDotsGiven
  val isPostElong = isPostElongGiven
  
  def titlePostfix = mkTitle("tIj", isRemoveDots, isPostElong)

  def thin(ipSrc: ImageProcessor) = {
    Img8.dupRet(ipSrc, true) {
      case ip: ByteProcessor => {
        ip.invert; ip.skeletonize; ip.invert
      }
    }
  }
}
