/*
 * Sets every nonzero pixel to 255 in a new 8-bit image from Img8.mkRet; zero pixels are not
 * written.
 */
package lpx.ijp.plg.dist_trfm

import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ProcConv

object Inversion extends ProcConv {
  override def titlePostfix = "invdt"
  override def procSli(ip: ImageProcessor) =
    Img8.mkRet(ip)(ipDst => {
      for (i <- 0 until ip.getPixelCount) {
        if (ip.get(i) > 0) {
          ipDst.set(i, 255)
        }
      }
    })
}
