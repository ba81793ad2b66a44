package lpx.ijp.plg.band_scatter

import _root_.lpx.ijp.lib.ImgF
import ij.process.ImageProcessor

object ScatterToMapOverlapWoBg extends ScatterToMapBase {
   def titlePostfix = mkTitle("ovrlpWb")

   // Like the overlap map, but the counts below both thresholds are left out of the total.
   def scatterToMap(ipScatter: ImageProcessor, ipInteg: ImageProcessor): ImageProcessor =
      ImgF.mkRet(256, 256)(ipRet => {
         val numPix = sum(ipInteg, 0, 0, 255, 255)
         for (y <- 0 until 256) {
            for (x <- 0 until 256) {
               // The removed box stops at (x - 1, y - 1), so row y and column x stay in the
               // denominator.
               ipRet.setf(x, y, sum(ipInteg, x, y, 255, 255) / (numPix - sum(ipInteg, 0, 0, x - 1, y - 1)))
            }
         }
      })
}
