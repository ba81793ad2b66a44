/*
 * Turns each non-NaN cell of a 256 by 256 scatter image into a colour image of two threshold masks
 * of the fixed source bands, stacked with a label of x, y and the cell value.
 */
package lpx.ijp.plg.band_scatter

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcSliToStk
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.UtilImg

final class ThrByEqAreaLine(
  ipColor: ImageProcessor,
  bandX: Int,
  bandY: Int,
  step: Int
) extends ProcSliToStk {

  require(bandX >= 0 && bandX <= 2, "invalid bandX")
  require(bandY >= 0 && bandY <= 2 && bandY != bandX, "invalid bandY")
  // the remaining band receives the empty channel
  private val bandZ = {
    // For bandX 0 and bandY 2 the rest is {1}, so bandZ is 1.
    val rest = Set(0, 1, 2) - bandX - bandY
    require(rest.size == 1, "invalid bandX, bandY")
    rest.head
  }

  private val (ipX, ipY) = {
    val ips = ImgC.splitToIpArr(ipColor)
    (ips(bandX), ips(bandY))
  }
  private val ipEmpty = Img8.mk(ipX)

  def titlePostfix =
    mkTitle("thrByEal")

  private def thr(ip: ImageProcessor, threshold: Int) =
    Img8.mkRet(ip) { ipDst ⇒
      0 until ip.getPixelCount foreach { i ⇒
        // Pixels at or above threshold become 255 and others keep the new image's starting value,
        // so threshold 0 marks every pixel.
        if (ip.get(i) >= threshold) ipDst.set(i, 255)
      }
    }

  /**
   * Each mask and the shared empty image go to their own channel index before merging.
   */
  private def mkCp(ipX: ImageProcessor, ipY: ImageProcessor) = {
    val ips = Array.ofDim[ImageProcessor](3)
    ips(bandX) = ipX
    ips(bandY) = ipY
    ips(bandZ) = ipEmpty
    ImgC.mergeFromIpArr(ips)
  }

  def procSliToStk(ipSrc: ImageProcessor) =
    UtilImg genIst { acc =>
      require(Common isScatterImage ipSrc, "mapped scattered image required")
      var counter = 0
      // Rows run outer and columns inner, so the stack is ordered by y, then x.
      0 to 255 foreach { y =>
        0 to 255 foreach { x =>
          val value = ipSrc.getf(x, y)
          if (! value.isNaN) {
            // counter advances only on non-NaN cells, so step 3 keeps the 1st, 4th, 7th of those
            // cells.
            if (counter % step == 0) {
              val cp = mkCp(thr(ipX, x), thr(ipY, y))
              acc += (cp -> "%s %s %s".format(x, y, value))
            }
            counter += 1
          }
        }
      }
    }
}
