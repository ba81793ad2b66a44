package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgA, ProcConv}

/** Infimum (minimum): fills every pixel with the lowest intensity of the slice */
object InfMin extends ProcConv {
  def titlePostfix: String = mkTitle("infMin")

  override def procSli(ip: ImageProcessor): ImageProcessor = {
    ImgA.dupRet(ip, false, ipDst => {
      // Throws on a slice with no pixels, because min of an empty range is undefined.
      val dstIntensity = (0 until ip.getPixelCount).map(i => ip.getf(i)).min
      for (i <- 0 until ip.getPixelCount) {
        ipDst.setf(i, dstIntensity)
      }
    })
  }
}
