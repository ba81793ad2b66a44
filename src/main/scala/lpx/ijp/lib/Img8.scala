/*
 * Handles 8-bit grayscale ImageJ processors: converting any processor to bytes, cropping, reading
 * single pixels and testing for pure 0/255 images. Conversion goes through ImgF float arrays, and
 * the other operations call asType (through toArr or directly) first, so non-byte input is
 * converted before its pixels are read.
 */
package lpx.ijp.lib

import ij.ImagePlus
import ij.ImageStack
import ij.process.ByteProcessor
import ij.process.ImageProcessor

object Img8 extends ImgBase {

  override val ipConstructor = (numX:Int, numY:Int)=> new ByteProcessor(numX, numY)

  override val toStr = "Img8"

  override val toChar: Char = '8'

  override def impType: Int = ImagePlus.GRAY8

  override def is(ip:ImageProcessor) = ImgBase.isByte(ip)

  override def asType(ip:ImageProcessor, scale:Boolean):ImageProcessor = {
    if (is(ip)) return ip // exit!!!

    // convert via float pixels so that out-of-range values can be clipped or scaled
    val floats = ImgF.toArr(ip, false)

    val n = floats.size
    val bytes = new Array[Byte](n)

    if (scale) {
      val floatsNum = floats.filter( v => !Util.isInfOrNan(v) )
      val minValue = floatsNum.min
      val diff = floatsNum.max - minValue
      // Stretches the finite range onto 0..255; for example min 10 and max 60 give factor 5.1, so
      // 60 maps to (50*5.1+0.5).toInt = 255. A flat image uses factor 1, putting every finite
      // pixel at 0.
      val scale = if (diff == 0) 1.0f else 255f / diff
      for (  i <- 0 until n ) {
        val iValue = ( (floats(i) - minValue) * scale + 0.5f ).toInt
        // -1 is the byte whose unsigned value is 255, so overflow saturates to white.
        bytes(i) =  if (iValue > 255) -1 else iValue.toByte
      }
    } else {
      for ( i <- 0 until n ) {
        // Adding 0.5 before truncation rounds, so 3.6 becomes 4; negatives clip to 0.
        val iValue = (floats(i) + 0.5f).toInt
        bytes(i) = if (iValue > 255) -1  else if (iValue < 0) 0 else iValue.toByte
      }
    }
    fromArr(ip,bytes)
  }

  override def bytesPerPixelInIj: Int = 1

  override def crop(ipSrc:ImageProcessor
           ,  x0:Int, y0:Int
           , width:Int, height:Int, scale:Boolean ):ImageProcessor = {

    val pxSrc = toArr(ipSrc, scale)
    val pxDst = new Array[Byte](width * height)
    val numX = ipSrc.getWidth()
    // Clamps the copy to the source edge; with a 100-wide source, x0=90 and width 20 copy 10
    // columns, and the rest of the row stays 0.
    val heightCopy:Int = height min (ipSrc.getHeight - y0)
    val widthCopy:Int = width min (ipSrc.getWidth - x0)
    for ( ys <- y0 until y0 + heightCopy ){
      var offsetDst = (ys - y0) * width
      var offsetSrc = ys * numX + x0
      for (xs <- 0 until widthCopy ) {
        // Skips source positions left of or above the image when x0 or y0 is negative.
        if ( offsetDst >= 0 && offsetSrc >= 0 && x0 + xs >= 0 ) {
          pxDst(offsetDst) = pxSrc(offsetSrc)
        }
        offsetDst += 1
        offsetSrc += 1
      }}
    fromArr(width, height, pxDst)
  }

  def toArr(ip:ImageProcessor, scale:Boolean):Array[Byte] = asType(ip, scale).getPixels().asInstanceOf[Array[Byte]]

  def fromArr(numX:Int, numY:Int,arr:Array[Byte]):ImageProcessor = new ByteProcessor(numX, numY, arr, null)

  def fromArr(ip:ImageProcessor, arr:Array[Byte]):ImageProcessor = fromArr( ip.getWidth, ip.getHeight, arr )

  def getPixelValue(ip:ImageProcessor, x: Int, y: Int, scale: Boolean): Option[Int] = {
    UtilImg.dim(ip) match {
      case (xDim, yDim) =>
        if (x >= 0 && x < xDim && y >= 0 && y < yDim)
          Option(Img8.asType(ip, scale).get(x, y))
        else
          None
    }
  }

  /**
   * A non-byte processor counts as not binary even if its values are only 0 and 255.
   */
  def isBinary(ip:ImageProcessor):Boolean = {
    if (!is(ip) ) return false

    // every pixel must be either 0 or 255
    for ( i <- 0 until ip.getPixelCount ){
      val v = ip.get(i)
      if ( v!=0 && v!=255 ) return false
    }
    true
  }

  def isBinary(ips : Array[ImageProcessor]) : Boolean =
    // An empty array counts as binary.
    ips.forall( p => Img8.isBinary(p) )

  def isBinary(ist : ImageStack) : Boolean =
    UtilImg.ist2ips(ist).forall( p => Img8.isBinary(p) )

  def isBinary(imp: ImagePlus): Boolean = isBinary(imp.getStack())


}
