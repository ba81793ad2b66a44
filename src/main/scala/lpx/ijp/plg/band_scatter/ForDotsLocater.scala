/*
 * Converts an 8-bit image into an array of dot locations. The image is scanned row by row, with y
 * as the outer loop and x as the inner one.
 */
package lpx.ijp.plg.band_scatter

import ij.process.ImageProcessor

import lpx.ijp.lib.Img8
import lpx.ijp.lib.UtilImg

object ForDotsLocater {
  def locateDots(ip: ImageProcessor, isBinary: Boolean) = {
    require(Img8.is(ip))
    val (w, h) = UtilImg.dim(ip)
    val dots = if (isBinary) {
      for (y <- 0 until h; x <- 0 until w; if ip.get(x, y) != 0)
        yield new ForDotsLoc(x, y)
    } else {
      // one dot per unit of pixel intensity
      for {
        y <- 0 until h
        x <- 0 until w
        // A pixel of value 3 yields three locations at the same (x, y), and a pixel of 0 yields
        // none.
        c <- 0 until ip.get(x, y)
      } yield new ForDotsLoc(x, y)
    }//if else
    dots.toArray
  }//locateDots
}//object
