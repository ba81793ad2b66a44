/*
 * Converts ImageJ processors to 32-bit float form and back, and crops or samples pixels through
 * that form. asType is the hub that toArr, crop and getPixelValue all use: 8- and 16-bit input is
 * widened value by value, and other types go through the gray conversion.
 */
package lpx.ijp.lib

import ij.ImagePlus
import ij.process.{FloatProcessor, ImageProcessor}
import lpx.ijp.plg.color.Rgb2Gray

object ImgF extends ImgBase {
  val ipConstructor: (Int, Int) => FloatProcessor = {
    new FloatProcessor(_, _)
  }
  private val rgb2gray = new Rgb2Gray
  val toStr = "ImgF"
  val toChar = 'F'

  def impType: Int = ImagePlus.GRAY32

  def is(ip: ImageProcessor): Boolean = ImgBase.isFloat(ip)

  def asType(ip: ImageProcessor, scale: Boolean): ImageProcessor = {
    if (is(ip)) ip
    else {
      // anything that is neither 8-bit nor 16-bit goes through the gray conversion
      if (!Img8.is(ip) && !Img16.is(ip)) rgb2gray.procSli(ip)
      else {
        val arr = Array.ofDim[Float](ip.getPixelCount)
        // Each raw value is copied unscaled, so a 16-bit pixel of 1000 becomes 1000.0f.
        for (i <- 0 until ip.getPixelCount) arr.update(i, ip.getf(i))
        fromArr(ip, arr)
      }
    }
  }

  def bytesPerPixelInIj: Int = 4

  // copies the part of the source that lies inside the requested rectangle; the rest stays 0
  def crop(ipSrc: ImageProcessor, x0: Int, y0: Int, width: Int, height: Int, scale: Boolean): ImageProcessor = {
    val pxSrc = toArr(ipSrc, scale)
    val pxDst = Array.ofDim[Float](width * height)
    val numX = ipSrc.getWidth
    // Clips the copy at the source edge: a source width of 10 with x0 7 and width 5 gives
    // widthCopy 3.
    val heightCopy = height min (ipSrc.getHeight - y0)
    val widthCopy = width min (ipSrc.getWidth - x0)
    for (ys <- y0 until y0 + heightCopy) {
      var offsetDst = (ys - y0) * width
      var offsetSrc = ys * numX + x0
      for (xs <- 0 until widthCopy) {
        // The x0 + xs test catches a negative x0, where offsetSrc would otherwise read from the
        // end of the previous row.
        if (offsetDst >= 0 && offsetSrc >= 0 && x0 + xs >= 0) pxDst.update(offsetDst, pxSrc(offsetSrc))
        offsetDst += 1
        offsetSrc += 1
      }
    }
    fromArr(width, height, pxDst)
  }

  def toArr(ip: ImageProcessor, scale: Boolean): Array[Float] = {
    asType(ip, scale).getPixels.asInstanceOf[Array[Float]]
  }

  def fromArr(numX: Int, numY: Int, arr: Array[Float]): ImageProcessor = {
    new FloatProcessor(numX, numY, arr, null)
  }

  def fromArr(ip: ImageProcessor, arr: Array[Float]): ImageProcessor = {
    fromArr(ip.getWidth, ip.getHeight, arr)
  }

  def getPixelValue(ip: ImageProcessor, x: Int, y: Int, scale: Boolean): Option[Float] = {
    val (nx, ny) = UtilImg.dim(ip)
    // Coordinates outside the image give None rather than an exception.
    if (x < 0 || x >= nx || y < 0 || y >= ny) None else Option(asType(ip, scale).getf(x, y))
  }
}
