package lpx.ijp.plg.vfc

import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.stk_filter.Range1

/**
 * Vector Field Convolution: the edge map (normalized to [0, 1]) convolved with a kernel of unit
 * vectors pointing away from the centre, weighted by r^-gamma within radius; the field points
 * to the edges. The result is an x/y stack like Gvf's.
 */
final class Vfc(ipEdge: ImageProcessor, radius: Int, gamma: Double) {
  private val size = 2 * radius + 1

  private def kernel(comp: (Int, Int) => Int) = (for (y <- -radius to radius; x <- -radius to radius) yield {
    val r = math.hypot(x, y)
    if (r == 0 || r > radius) 0f else (comp(x, y) / r * math.pow(r, -gamma)).toFloat
  }).toArray

  private def conv(k: Array[Float]) = {
    val ip = new Range1(None).procSli(ipEdge).convertToFloat
    ip.convolve(k, size, size)
    ip
  }

  def getIst() = UtilImg.ips2ist(
    Array(conv(kernel((x, _) => x)), conv(kernel((_, y) => y))), Array("Vfc-x", "Vfc-y"))
}
