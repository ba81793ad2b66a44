package lpx.ijp.lib

import ij.ImageStack
import ij.process.ImageProcessor

/** Generic image type that accepts any ImageProcessor and hands creation and cropping over to the ImgBase that
    matches the type of its argument. */
object ImgA extends ImgBase {
  /** Makes an image via the ImgBase matching the type of ip. */
  override def mk(ip: ImageProcessor): ImageProcessor = ImgBase(ip).mk(ip)
  /** Makes an image via the ImgBase matching the type of ist. */
  override def mk(ist: ImageStack): ImageProcessor = ImgBase(ist).mk(ist)
  /** Crops ipSrc via the ImgBase matching its type. */
  def crop(ipSrc: ImageProcessor, x0: Int, y0: Int, width: Int, height: Int, scale: Boolean): ImageProcessor =
    // Crop must be delegated: ImgA's own ipConstructor throws, so it cannot build the result
    // itself; the ImgBase matched to ipSrc produces it instead.
    ImgBase(ipSrc).crop(ipSrc, x0, y0, width, height, scale)
  
  /** Just returns the argument ip (any type is accepted). */
  def asType(ip: ImageProcessor, scale: Boolean): ImageProcessor = ip
  
 
  // Concrete implementations of ImgBase properties
    val toStr = "ImgA"
    // Only the two labels work for ImgA; impType and bytesPerPixelInIj throw, so callers that map
    // a label to pixel details must treat '?' separately.
    val toChar = '?'
  
  
  // The following are not supported by this generic type
    /** Throws an IllegalArgumentException. */
    override def impType = throw new IllegalArgumentException("ImgA does not implement impType")  
    
    /** Accepts any ImageProcessor. */
    def is(ip: ImageProcessor) = true
    
    /** Throws an IllegalArgumentException. */
    val ipConstructor = (numX: Int, numY: Int) => throw new IllegalArgumentException("not supported")
  
    /** Throws an IllegalArgumentException. */
    def bytesPerPixelInIj = throw new IllegalArgumentException("ImgA does not implement bytesPerPixelInIj")
}
