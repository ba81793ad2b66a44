/*
 * Crops images to the smallest rectangle enclosing every pixel that differs from a target
 * background value. For a stack, the union of all slice rectangles crops every slice alike. The
 * target depends on pixel type: packed RGB from three components, float by exact bit pattern,
 * otherwise rounded gray.
 */
package lpx.ijp.plg.filter2d

import java.awt.Rectangle

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.UtilImg.ist2ips
import lpx.ijp.lib._

final class AutoCrop (forGray:Float, forRgbR:Int, forRgbG:Int, forRgbB:Int) extends ProcTitler with AppBase with ProcBase with ProcStk {
  override
  def titlePostfix: String = mkTitle(Seq("ac", forGray, forRgbR, forRgbG, forRgbB))

  override
  def procStk(ist:ImageStack): ImageStack =  {
    // The union keeps content from every slice, and reduce throws on a stack with no slices.
    val r = ist2ips(ist).map(getRectangleFromSlice(_)).reduce( (a, b) => a.union(b))
    ist.crop(r.x,r.y, 0, r.width, r.height, ist.getSize)
  }

  override
  def procSli(ip:ImageProcessor): ImageProcessor = {
    val r = getRectangleFromSlice(ip)
    ip.setRoi(r.x, r.y, r.width, r.height)
    ip.crop
  }

  protected
  def getRectangleFromSlice(ip:ImageProcessor):Rectangle = {
    val (numX, numY) = UtilImg.dim(ip)
    val target = {
      if      (ImgC.is(ip)) {
        // Clears the top byte of each pixel in the input itself, so stored alpha bits cannot spoil
        // equality with the packed target.
        for (i <- 0 until ip.getPixelCount) ip.set(i, ip.get(i) & 0x00ffffff)
        (forRgbR<<16) + (forRgbG<<8) + forRgbB
      }
      else if (ImgF.is(ip)) {
        java.lang.Float.floatToIntBits(forGray)
      }
      else forGray.round
    }

    def getLeft:Int = { // first column holding a non-target pixel, -1 if there is none
      for (x <- 0 until numX; y <- 0 until numY) {
        if (ip.get(x, y) != target) return x
      }
      -1
    }
    def getTop:Int = {
      for (y <- 0 until numY; x <- 0 until numX) {
        if (ip.get(x, y) != target) return y
      }
      -1
    }
    def getRight:Int = {
      for (x <- numX-1 to 0 by -1; y <- 0 until numY) {
        if (ip.get(x, y) != target) return x
      }
      -1
    }
    def getBottom:Int = {
      for (y <- numY-1 to 0 by -1; x <- 0 until numX) {
        if (ip.get(x, y) != target) return y
      }
      -1
    }

    val x = getLeft;   require(x >= 0, "all pixels have target insensity")
    // For example, non-target pixels in columns 3 to 7 give x=3 and w=7-3+1=5.
    val w = getRight-x+1
    val y = getTop
    val h = getBottom-y+1
    new Rectangle(x, y, w, h)
  }

}
