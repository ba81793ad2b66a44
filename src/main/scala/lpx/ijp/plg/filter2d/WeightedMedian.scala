/*
 * Weighted median filter: each output pixel is the median of its window clipped to the image, with
 * each neighbour repeated by an integer Gaussian weight. The weights are built once and reused for
 * every slice.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.Gaussian
import lpx.ijp.lib.Img16
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.IntensityFeatures
import lpx.ijp.lib.Median
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.Util.accArr
import lpx.ijp.lib.UtilImg

final class WeightedMedian(sd: Double) extends ProcConv {
  private val ipGau = Gaussian.ipGauss2d(sd, 0.9)
  private val ipWeights = Img16.mkRet(ipGau) { ipWeights ⇒
    val (min, max) = IntensityFeatures.minMax(ipGau)
    // Scaling by 1/min makes the smallest kernel entry weigh 1; entries 0.02 and 0.1 give weights
    // 1 and 5.
    val ratio = 1d / min
    val (width, height) = UtilImg.dim(ipGau)
    for (y ← 0 until height; x ← 0 until width) {
      ipWeights.setf(x, y, (ipGau.getf(x, y) * ratio).round.asInstanceOf[Float])
    }
  }

  override def titlePostfix(): String = mkTitle("weiMed", sd)
  def procSli(ip: ImageProcessor): ImageProcessor = ImgF.mkRet(ip) { ipDst ⇒
    val size = ipWeights.getWidth
    val half = size / 2
    val (width, height) = UtilImg.dim(ip)

    for (y ← 0 until height) {
      val y0 = math.max(0, y - half)
      // With size 5 at y = 0, the window covers only rows 0 to 2.
      val y1 = math.min(height, y - half + size)
      for (x ← 0 until width) {
        val x0 = math.max(0, x - half)
        val x1 = math.min(width, x - half + size)

        val arr = accArr[Float] { acc ⇒
          for (cy ← y0 until y1; cx ← x0 until x1) {
            val v = ip.getf(cx, cy)
            // Maps image coordinates back to kernel coordinates centred on (x, y).
            val w = ipWeights.getf(cx - x + half, cy - y + half).toInt
            (0 until w).foreach { _ ⇒ acc += v }
          }
        }

        ipDst.setf(x, y, Median.byModifind(arr))
      }
    }
  }
}
