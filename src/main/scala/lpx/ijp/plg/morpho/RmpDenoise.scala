package lpx.ijp.plg.morpho

import lpx.ijp.lib.ImgPrj
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.ImgPad
import lpx.ijp.lib.ProcConv
import ij.process.ImageProcessor

// maximum projection of horizontal line openings over n rotations of the image
final class RmpDenoise(radius: Float, n: Int) extends ProcConv {
  import Common._

  override def titlePostfix = mkTitle("rmpDenoise", radius)

  /**
   * The angles cover half a turn: n = 36 gives 5 degree steps from 0 to 175 degrees.
   */
  private[this] val dAngle = 180.0 / n
  /**
   * The radius is rounded and held at 1 or more: 0.4 gives 1.
   */
  private[this] val opener = new HorizLineOpen(radius.round max 1)

  override def procSli(ip: ImageProcessor) = {
    val (numX, numY) = UtilImg dim ip

    // The padding lets any rotation keep the whole image. For 100x100 the diagonal is 141.42, so
    // the pad is round(41.42 / 2 + 1) = 22 on each side, giving 144x144.
    val diag = math.hypot(numX, numY)
    val padSizeX = ((diag - numX) / 2 + 1.0).round.toInt
    val padSizeY = ((diag - numY) / 2 + 1.0).round.toInt

    val ipPad = ImgPad.ZeroFill.procSli(ip, padSizeX, padSizeY)

    val ips = for (i ← 0 until n) yield {
      val ipRotatedOpened =
        Rotate.withRotate(ipPad, i * dAngle) { ip ⇒ opener.procSli(ip) }
      // at this time the size of rotated image is the same as original image
      ImgPad.ZeroFill.procSli(ipRotatedOpened, -padSizeX, -padSizeY)
    }

    // Each output pixel is the maximum of its value across all n rotated openings.
    ImgPrj.procIps(ips.toArray, ImgPrj.max)
  }

}
