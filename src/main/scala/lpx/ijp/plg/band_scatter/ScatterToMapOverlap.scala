package lpx.ijp.plg.band_scatter

import _root_.lpx.ijp.lib.ImgF
import ij.process.ImageProcessor

object ScatterToMapOverlap extends ScatterToMapBase {
   def titlePostfix = mkTitle("ovrlp")

   // Each pixel holds the share of all scatter counts lying at or beyond (x, y).
   def scatterToMap(ipScatter: ImageProcessor, ipInteg: ImageProcessor): ImageProcessor =
      ImgF.mkRet(256, 256)(ipRet => {
         // Normalising by the full-box total makes pixel (0, 0) equal 1 whenever that total is
         // nonzero.
         val numPix = sum(ipInteg, 0, 0, 255, 255)
         for (y <- 0 until 256) {
            for (x <- 0 until 256) {
               ipRet.setf(x, y, sum(ipInteg, x, y, 255, 255) / numPix)
            }
         }
      })
}
