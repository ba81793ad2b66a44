/*
 * Splits an image into binary threshold slices and computes the Sgf features of that stack.
 * namesOfDim gives the 48 feature names in the order of Sgf.flattenFeatures.
 */
package lpx.ijp.plg.texture_sgf

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.UtilImg

object TextureSgf {

  /**
   * Names read "Sgf" plus measure plus statistic, for example SgfNoc0Max, with the four statistics
   * per measure.
   */
  val namesOfDim = Array(
    "Noc0", "Noc1",
    "WIrgl0", "WIrgl1",
    "Disp0", "Disp1",
    "Inrt0", "Inrt1",
    "TArea0", "TArea1",
    "CArea0", "CArea1"
  ).flatMap(e1 => Array(
    "Max", "Avg", "Mean", "Sd"
  ).map(e2 => "Sgf%s%s".format(e1, e2))).toArray

  /**
   * ImageJ's threshold sets pixels at or below its level to 0 and the rest to 255, so thr is the
   * lowest intensity kept.
   */
  private def threshold(ip: ImageProcessor, thr: Int) = Img8.dupRet(ip, false) { ip =>
    ip.threshold(thr - 1)
  }

  def getFeature(ip: ImageProcessor, numSlice: Int) = calc {
    getBinStack(ip, numSlice)
  }

  def getFeature(ip: ImageProcessor, ipMask: ImageProcessor, numSlice: Int) = calc({
    getBinStack(ip, numSlice)
  }, ipMask)

  def getBinStack(ip: ImageProcessor, numZ: Int): ImageStack = Img8.mkEmptyIstRet(ip) {
    istDst =>
      // Splits 256 levels into numZ+1 equal steps. For numZ=16, the step is about 15.06, giving
      // thr 16 for z=1 and 242 for z=16.
      val dThr = 256.0d / (numZ + 1)

      1 to numZ foreach { z =>
        val thr = (z * dThr).round.asInstanceOf[Int] + 1
        istDst.addSlice(thr.toString, threshold(ip, thr))
      }
  }

  // Without a mask, the whole image is used as the mask
  def calc(istBin: ImageStack, ipMask: ImageProcessor = null): Sgf = Option(ipMask) match {

    case Some(ipMask) => (new SgfCalc(UtilImg.ist2ips(istBin), ipMask)).calc
    // Builds a mask from the stack, inverts it and calls itself again with it.
    case None =>
      val ipFull = Img8 mk istBin
      ipFull.invert

      calc(istBin, Img8 asType (ipFull, true))
  }

}
