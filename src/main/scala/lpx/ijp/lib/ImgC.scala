/*
 * ImgC collects helpers for ImageJ RGB color processors: converting other pixel types into packed
 * int RGB, round trips through int arrays, cropping, reading one pixel, and splitting into or
 * merging from three 8-bit bands, for single processors and for stacks. Most operations pass input
 * through asType first, so a non-RGB processor is turned into a gray RGB image before its int
 * array is read. The stack versions build each result slice by calling the single-processor
 * version per slice. Both withBand methods chain split, a caller's callback on each band, and
 * merge.
 */
package lpx.ijp.lib

import ij.ImagePlus
import ij.ImageStack
import ij.process.ColorProcessor
import ij.process.ImageProcessor
import lpx.ijp.lib.UtilColorSpace.RgbObj
import lpx.ijp.plg.color.Rgb2Gray

object ImgC extends ImgBase {
  type PxRgb = Int
  type PxGray = Byte
  type Ip = ColorProcessor

  /** Default output type follows the ImageJ convention.
    * + RGB from Gray is produced via equal r/g/b from gray by `(r << 16) | (g << 8) | b;`
    */
  val ipConstructor = (numX: Int, numY: Int) => new Ip(numX, numY)
  def impType: Int = ImagePlus.COLOR_RGB
  val toStr = "ImgC"
  val toChar = 'C'

  def is(ip: ImageProcessor): Boolean = ImgBase.isRgb(ip)

  def asType(ip: ImageProcessor, scale: Boolean): ImageProcessor =
    if (is(ip)) ip
    else {
      // The source is first reduced to 8-bit bytes, with scale passed through, and each gray byte
      // then becomes one packed RGB pixel.
      val bytes = Img8.toArr(ip, scale)
      val n = bytes.size
      val rgbs = Array.ofDim[Int](n)
      for (i <- 0 until n) {
        // Masking with 255 undoes the sign of the Byte, so byte -1 becomes 255 and gives 0xFFFFFF
        // (white) rather than a negative int.
        val value = bytes(i) & 255
        // Gray is copied into all three channels, so gray 128 packs to 0x808080.
        rgbs(i) = (value << 16) | (value << 8) | value
      }
      fromArr(ip, rgbs)
    }

  def bytesPerPixelInIj: Int = 4

  /** Operations */
  def crop(ipSrc: ImageProcessor, x0: Int, y0: Int, width: Int, height: Int,
           scale: Boolean): ImageProcessor = {
    // Non-RGB sources are converted by toArr, so the crop reads packed RGB ints whatever the input
    // type.
    val pxSrc = toArr(ipSrc, scale)
    val pxDst = Array.ofDim[Int](width * height)
    val numX = ipSrc.getWidth
    // The copy extent is clamped to what remains of the source, and destination cells past it stay
    // 0 (black); for a source 100 wide with x0 = 90 and width 20, widthCopy is 10 and the last 10
    // columns of each row stay black.
    val heightCopy = height min (ipSrc.getHeight - y0)
    val widthCopy = width min (ipSrc.getWidth - x0)
    for (ys <- y0 until y0 + heightCopy) {
      var offsetDst = (ys - y0) * width
      var offsetSrc = ys * numX + x0
      for (xs <- 0 until widthCopy) {
        // Skips positions outside the source (negative offset or column), which starting row or
        // column values below zero can produce.
        if (offsetDst >= 0 && offsetSrc >= 0 && x0 + xs >= 0) {
          pxDst(offsetDst) = pxSrc(offsetSrc)
        }
        offsetDst += 1
        offsetSrc += 1
      }
    }

    /* return: */
    fromArr(width, height, pxDst)
  }

  /** To/from Array */
  def toArr(ip: ImageProcessor, scale: Boolean): Array[Int] =
    asType(ip, scale).getPixels.asInstanceOf[Array[Int]]

  def fromArr(numX: Int, numY: Int, arr: Array[Int]): ImageProcessor =
    new Ip(numX, numY, arr)

  def fromArr(ip: ImageProcessor, arr: Array[Int]): ImageProcessor =
    fromArr(ip.getWidth, ip.getHeight, arr)

  def getPixelValue(ip: ImageProcessor, x: Int, y: Int,
                    scale: Boolean): Option[(Int, Int, Int)] = {
    val (dimX, dimY) = UtilImg.dim(ip)
    // Coordinates outside the image give None instead of an exception; inside, the pixel is read
    // after asType and unpacked into a three-value tuple.
    if (x < 0 || x >= dimX || y < 0 || y >= dimY) None
    else Option(RgbObj.int2bytes(asType(ip, scale).get(x, y)))
  }

  /** QuickOps */
  def band(ip: ImageProcessor, cvt: Int => Byte): ImageProcessor = {
    // cvt maps each packed pixel to one byte, and the result is an 8-bit image of the same size.
    assert(is(ip), "RGB image required")
    val (len, pixels) = (ip.getPixelCount, toArr(ip, scale = false))
    val arr = Array.ofDim[Byte](len)
    for (i <- 0 until len) arr(i) = cvt(pixels(i))
    Img8.fromArr(ip.getWidth, ip.getHeight, arr)
  }

  def getR(ip: ImageProcessor): ImageProcessor = band(ip, RgbObj.int2r(_).toByte)

  def getG(ip: ImageProcessor): ImageProcessor = band(ip, RgbObj.int2g(_).toByte)

  def getB(ip: ImageProcessor): ImageProcessor = band(ip, RgbObj.int2b(_).toByte)

  def split(ip: ImageProcessor): (ImageProcessor, ImageProcessor, ImageProcessor) = {
    val (bufR, bufG, bufB) = splitToByteArrs(ip)
    (Img8.fromArr(ip, bufR), Img8.fromArr(ip, bufG),
     Img8.fromArr(ip, bufB))
  }

  def splitToIpArr(ip: ImageProcessor): Array[ImageProcessor] = {
    val (ipR, ipG, ipB) = split(ip)
    Array(ipR, ipG, ipB)
  }

  def splitToByteArrs(ip: ImageProcessor): (Array[Byte], Array[Byte], Array[Byte]) = {
    assert(is(ip), "RGB image required")
    val numXy = ip.getPixelCount
    val (bufR, bufG, bufB) = (Array.ofDim[Byte](numXy), Array.ofDim[Byte](numXy),
                              Array.ofDim[Byte](numXy))
    // getRGB fills the three buffers, which is why each is sized to the pixel count.
    ip.asInstanceOf[Ip].getRGB(bufR, bufG, bufB)
    (bufR, bufG, bufB)
  }

  def merge(ipR: ImageProcessor, ipG: ImageProcessor, ipB: ImageProcessor): ImageProcessor =
    // Each band is read through ip2buf, which converts it to bytes without scaling, and ipR is the
    // processor passed to mkRet together with the setRGB callback.
    mkRet(ipR, (ipDst: ImageProcessor) =>
      ipDst.asInstanceOf[Ip].setRGB(ip2buf(ipR), ip2buf(ipG), ip2buf(ipB)))

  def withBand(ip: ImageProcessor, callback: ImageProcessor => ImageProcessor): ImageProcessor = {
    // The cast means a processor that is not a ColorProcessor fails here with ClassCastException.
    val (r, g, b) = split(ip.asInstanceOf[Ip])
    merge(callback(r), callback(g), callback(b))
  }

  private def bandIst(ist: ImageStack,
                      cvt: ImageProcessor => ImageProcessor): ImageStack =
    Img8.mkEmptyIstRet(ist, (istDst: ImageStack) =>
      UtilImg.iterIstZSingleThr(ist, (ip: ImageProcessor, z: Int) =>
        istDst.addSlice(ist.getSliceLabel(z + 1), cvt(ip))))

  def getR(ist: ImageStack): ImageStack = bandIst(ist, ip => getR(ip.asInstanceOf[Ip]))

  def getG(ist: ImageStack): ImageStack = bandIst(ist, ip => getG(ip.asInstanceOf[Ip]))

  def getB(ist: ImageStack): ImageStack = bandIst(ist, ip => getB(ip.asInstanceOf[Ip]))

  def split(ist: ImageStack): (ImageStack, ImageStack, ImageStack) =
    (getR(ist), getG(ist), getB(ist))

  def merge(istR: ImageStack, istG: ImageStack, istB: ImageStack,
            titles: Option[Array[String]] = None): ImageStack =
    mkEmptyIstRet(istR, (istDst: ImageStack) => {
      val (ipsR, ipsG, ipsB) = (UtilImg.ist2ips(istR),
                                UtilImg.ist2ips(istG),
                                UtilImg.ist2ips(istB))
      val ss: Array[String] = titles match {
        case Some(v) => v
        case None => UtilImg.ist2titles(istR)
      }
      // zip stops at the shortest input, so the result has as many slices as the smallest of the
      // three stacks and the title array.
      for ((((ipR, ipG), ipB), title) <- ipsR zip ipsG zip ipsB zip ss)
        istDst.addSlice(title, merge(ipR, ipG, ipB))
    })

  def mergeFromIpArr(ipsRgb: Array[ImageProcessor]): ImageProcessor =
    // Only the first three entries are used; an array with fewer than three throws
    // ArrayIndexOutOfBoundsException.
    merge(ipsRgb(0), ipsRgb(1), ipsRgb(2))

  def withBand(ist: ImageStack, callback: ImageStack => ImageStack): ImageStack = {
    val (r, g, b) = split(ist)
    merge(callback(r), callback(g), callback(b))
  }

  /** Misc Helper */
  def toGray(ip: ImageProcessor): ImageProcessor = (new Rgb2Gray).procSli(ip)

  def toGray(ist: ImageStack): ImageStack = (new Rgb2Gray).procStk(ist)

  /** Accessories */
  private def ip2buf(ip: ImageProcessor) =
    // clone gives merge its own copy of the band bytes.
    Img8.toArr(ip, scale = false).clone
}
