/*
 * Crops a slice to the largest centred square whose side is a power of two. The square fits inside
 * the selected rectangle, or inside the whole image when no rectangle was given.
 */
package lpx.ijp.plg.filter2d

import ij.ImagePlus
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilRoi

class TwoPowered private(private val rectOpt: Option[java.awt.Rectangle])
  extends ProcConv {

  override def titlePostfix = mkTitle(Seq("2p"))

  override def procSli(ip: ImageProcessor): ImageProcessor = {
    import TwoPowered.getMaxSizeIn
    val rect = rectOpt match {
      case Some(r: java.awt.Rectangle) => r
      case _ => new java.awt.Rectangle(0, 0, ip.getWidth, ip.getHeight)
    }
    val size2n = getMaxSizeIn(ip, rect)
    // Example: a 100x60 rectangle at (10,20) in a larger image gives size 32, so the crop starts
    // at (44,34).
    ip.setRoi(new java.awt.Rectangle((rect.width - size2n) / 2 + rect.x, (rect.height - size2n) / 2 + rect.y, size2n, size2n))
    ip.crop()
  }
}
object TwoPowered {
  val init = new TwoPowered(None)
  def fromImp(imp: ImagePlus) = new TwoPowered(UtilRoi getRect imp)
  def isTwoPoweredIp(ip: ImageProcessor): Boolean =
    isTwoPowered(ip.getWidth) && isTwoPowered(ip.getHeight)
  def isTwoPowered(value: Int) = value match {
    case _ if value < 0 => false
    case 0 => true
    case 1 => false
    // A power of two has one set bit, so value-1 clears it and the AND gives zero.
    case _ => (value - 1 & value) == 0
  }
  private def getMaxSizeIn(ip: ImageProcessor, roi: java.awt.Rectangle): Int = {
    Option(roi) match {
      case Some(roi) => getMaxSizeIn(Array(ip.getWidth, ip.getHeight, roi.width, roi.height).min)
      case None => getMaxSizeIn(math.min(ip.getWidth, ip.getHeight))
    }
  }
  private def getMaxSizeIn(value: Int): Int = {
    require(value >= 1, "value must be >= 1")
    // Takes the floor of log2(value) and raises 2 to it, so 60 gives 32.
    math.pow(2.0, ((math log value) * revLog2).floor).toInt
  }
  private val revLog2 = 1.0 / math.log(2.0)
}
