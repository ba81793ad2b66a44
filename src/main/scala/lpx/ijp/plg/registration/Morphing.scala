/*
 * Warps each slice using per-slice displacement maps. Output pixel (x, y) takes the input value at
 * (x+dx, y+dy), read from the dx and dy stacks at the same z.
 */
package lpx.ijp.plg.registration

import scala.collection.JavaConversions._

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcConvUseZ
import lpx.ijp.lib.UtilImg

final class Morphing(istFromDx: ImageStack, istFromDy: ImageStack) extends ProcConvUseZ {

  private val ipsFromDx = UtilImg.ist2ips(istFromDx)
  private val ipsFromDy = UtilImg.ist2ips(istFromDy)

  def titlePostfix = mkTitle("morph")

  def procSliWithZ(ip: ImageProcessor, z: Int) = ImgF.mkRet(ip){ipDst =>
    val (w, h) = UtilImg.dim(ipDst)
    val ipFromDx = ipsFromDx(z)
    val ipFromDy = ipsFromDy(z)
    for(y <- 0 until h; x <- 0 until w) {
      // The displacement is rounded to the nearest pixel. For example, x=10 and dx=-2.6 give 7.4,
      // which rounds to 7.
      var prevX = (x + ipFromDx.getf(x, y)).round
      var prevY = (y + ipFromDy.getf(x, y)).round
      // Positions outside the image are clamped to the nearest edge pixel. For example, -3 becomes
      // 0.
      if(prevX < 0) prevX = 0
      if(prevX >= w) prevX = w - 1
      if(prevY < 0) prevY = 0
      if(prevY >= h) prevY = h - 1
      ipDst.setf(x, y, ip.getf(prevX, prevY))
    }
  }

}
