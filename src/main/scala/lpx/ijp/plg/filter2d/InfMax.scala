package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgA, ProcConv}

/** Supremum (maximum): fills every pixel with the highest intensity of the slice */
object InfMax extends ProcConv {
  def titlePostfix: String = mkTitle("infMax")

  override def procSli(ip: ImageProcessor): ImageProcessor = {
    ImgA.dupRet(ip, false, ipDst => {
      // Throws on a slice with no pixels, because max of an empty range is undefined.
      val dstIntensity = (0 until ip.getPixelCount).map(i => ip.getf(i)).max
      for (i <- 0 until ip.getPixelCount) {
        ipDst.setf(i, dstIntensity)
      }
    })
  }
}
