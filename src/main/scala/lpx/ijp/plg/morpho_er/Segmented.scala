/*
 * Merges three binary masks into one label image. Body wins over tube, tube over non-tube
 * (labelled sheet), and the rest is background. The ignore label is never written, and mask values
 * other than 0 or 255 raise a MatchError.
 */
package lpx.ijp.plg.morpho_er

import ij.process._
import lpx.ijp.lib._
import Constants._

final class Segmented (
  ipTube:ImageProcessor, ipNonTube:ImageProcessor, ipErBody:ImageProcessor
) {
  def toGrayScaledIp = {
  
    def getInt (i:Int) = ipErBody.get(i) match {
      case 0 => ipTube.get(i) match {
        case 0 => ipNonTube.get(i) match {
          case 0 => intBg
          case 255 => intSheet
        }
        case 255 => intTube
      }
      case 255 => intBody
    }

    val ipRet = Img8.mk(ipTube)
    for (i <- 0 until ipTube.getPixelCount) {
      ipRet.set(i, getInt(i))
    }
    ipRet
  }
}
