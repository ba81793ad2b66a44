/*
 * Converts any ImageJ processor to a 16-bit ShortProcessor and gives 16-bit pixel access. asType
 * is the hub: toArr, crop and getPixelValue all go through it, so a non-short input is converted
 * first, optionally rescaled to the full unsigned range. fromArr wraps a raw short array in a new
 * ShortProcessor of the given size.
 */
package lpx.ijp.lib

import ij.process.{ImageProcessor, ShortProcessor}

object Img16 extends ImgBase {
  type A = Short
  override def impType = 1
  override val ipConstructor = (numX: Int, numY: Int) => new ShortProcessor(numX, numY)
  override val toStr = "Img16"
  override val toChar = 'h'
  override def is(ip: ImageProcessor) = ImgBase.isShort(ip)
  override def asType(ip: ImageProcessor, scale: Boolean): ImageProcessor = {
    if (is(ip)) {
      ip
    } else {
      val floats = ImgF.toArr(ip, scale = false)
      val n      = floats.size
      val shorts = Array.ofDim[Short](n)
      if (scale) {
        val floatsNum = floats.filter(!Util.isInfOrNan(_))
        val minValue  = floatsNum.min
        val diff      = floatsNum.max - minValue
        // A zero diff (constant finite values) keeps the factor at 1, so those pixels map to 0
        // with no division by zero. For finite values 10..20 the factor is 65535/10 = 6553.5, so
        // 15 becomes (5*6553.5+0.5).toInt = 32768.
        val scale2    = if (diff == 0) 1.0f else 0xffff.toFloat / diff
        var i = 0
        while (i < n) {
          val iValue = ((floats(i) - minValue) * scale2 + 0.5f).toInt
          // A result above 65535 is stored as -1, whose 16-bit pattern is 0xffff, the largest
          // unsigned value.
          shorts(i)  = (if (iValue > 0xffff) -1 else iValue).toShort
          i += 1
        }
      } else {
        var i = 0
        while (i < n) {
          val iValue = (floats(i) + 0.5f).toInt
          // Rounds to nearest and clamps to 0..65535: 70000.2 is stored as -1 (0xffff) and -3 as
          // 0.
          shorts(i)  = (if (iValue > 0xffff) -1 else if (iValue < 0) 0 else iValue).toShort
          i += 1
        }
      }
      fromArr(ip, shorts)
    }
  }

  override def crop(ipSrc: ImageProcessor, x0: Int, y0: Int, width: Int, height: Int, scale: Boolean) = {
    val pxSrc = toArr(ipSrc, scale)
    val pxDst = Array.ofDim[A](width * height)
    val numX  = ipSrc.getWidth

    // clip the copied region to the source bounds
    val heightCopy = height min (ipSrc.getHeight - y0)
    // With width 10 at x0 = 95 in a 100-wide source, only 5 columns are copied and the rest stay
    // 0.
    val widthCopy  = width  min (ipSrc.getWidth  - x0)

    var ys = y0
    while (ys < y0 + heightCopy) {
      var offsetDst = (ys - y0) * width
      var offsetSrc = ys * numX + x0

      var xs = 0
      while (xs < widthCopy) {
        // Negative source columns or offsets come from negative x0 or y0; skipped destination
        // pixels stay 0.
        if (offsetDst >= 0 && offsetSrc >= 0 && xs + x0 >= 0) {
          pxDst(offsetDst) = pxSrc(offsetSrc)
        }
        offsetDst += 1
        offsetSrc += 1
        xs        += 1
      }
      ys += 1
    }

    fromArr(width, height, pxDst)
  }

  override def bytesPerPixelInIj = 2

  def toArr(ip: ImageProcessor, scale: Boolean): Array[A] =
    asType(ip, scale).getPixels.asInstanceOf[Array[A]]

  def fromArr(numX: Int, numY: Int, arr: Array[A]): ImageProcessor =
    new ShortProcessor(numX, numY, arr, null)

  def fromArr(ip: ImageProcessor, arr: Array[A]): ImageProcessor =
    fromArr(ip.getWidth, ip.getHeight, arr)

  def getPixelValue(ip: ImageProcessor, x: Int, y: Int, scale: Boolean): Option[Int] = {
    val (dimX, dimY) = UtilImg.dim(ip)
    // Coordinates outside the image give None instead of an exception.
    if (x < 0 || x >= dimX || y < 0 || y >= dimY) None
    else Some(asType(ip, scale).get(x, y))
  }
}
