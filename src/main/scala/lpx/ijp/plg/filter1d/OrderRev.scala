/*
 * Reverses the pixel order along the chosen axis. For x and y each slice is mirrored, and for z
 * the slice list and its titles are reversed.
 */
package lpx.ijp.plg.filter1d

import lpx.ijp.lib._
import ij.ImageStack
import ij.process.ImageProcessor

/** reverse order */
class OrderRev(axis: Symbol)
extends ProcAxisSwapper(axis, Seq("ordRev")) {
  import ImgA.{mkRet => mkIpRet}
  import UtilImg._

  def procSliHoriz(ip: ImageProcessor): ImageProcessor = mkIpRet(ip) { ipDst =>
    val (numX, numY) = UtilImg.dim(ip)
    for (y <- 0 until numY;
      x <- 0 until numX
    ) ipDst.set(numX - x - 1, y, ip.get(x, y))
  }

  override def procStk(ist: ImageStack): ImageStack = if (axis.name != "z") {
    super.procStk(ist)
  } else {
    // don't duplicate
    ips2ist(ist2ips(ist).reverse, ist2titles(ist).reverse)
  }
}
