package lpx.ijp.plg.color

import lpx.ijp.lib.UtilColorSpace.RgbObj

import scala.math.{ min, max }
import ij.process.ImageProcessor
import lpx.ijp.lib.{ LabColorSpace, ImgC }

/** Convert the input into color from CIELAB color space */
trait FromCielab {
  private val cs = new LabColorSpace

  @inline def nDim = 3
  def titlePostfix = "fromCIELAB"
  def conv(ips: Array[ImageProcessor]) = {
    /** convert to byte in the range of 0~255 from normalized value ranging in 0~1 */
    def toByte(x: Float) = min(max((x * 255).round, 0), 255)
    ImgC.mkRet(ips(0), ipDst => {
      var i = 0; while (i < ipDst.getPixelCount) {
        // Takes pixel i from every band to form one CIELAB triple.
        val rgb = cs toRGB (ips map (_ getf i))
        // Each normalized channel is scaled, rounded and clamped. For example, 0.5 becomes 128,
        // and 1.2 is clamped to 255.
        val (r, g, b) = (toByte(rgb(0)), toByte(rgb(1)), toByte(rgb(2)))
        ipDst.set(i, RgbObj bytes2int (r, g, b))
      ; i += 1 }
    })
  }
}
