/*
 * Replaces each pixel with the mean intensity of all pixels in its slice that share its label
 * value. Each slice takes two passes: one counts and sums intensities per label, and one writes
 * each label's mean into a result image.
 */
package lpx.ijp.plg.mean_by_seg

import scala.collection.mutable.HashMap

import lpx.ijp.lib.ImgF.mkRet
import lpx.ijp.lib.ProcConvUseZ

import ij.ImageStack
import ij.process.ImageProcessor

final class MeanBySeg(istCl: ImageStack) extends ProcConvUseZ {
  import lpx.ijp.lib.UtilImg

  private val ipsCl = UtilImg.ist2ips(istCl)

  override def titlePostfix = mkTitle("mbs")

  override def procSliWithZ(ip: ImageProcessor, z: Int) = {
    // Clの取得
    val ipCl = getIpCl(z)

    // Maps a label value to (pixel count, intensity sum); e.g. label 3 on pixels of values 2 and 6
    // gives (2, 8), written back as 4.
    val h = new HashMap[Float, (Int, Float)]
    for (i <- 0 until ipCl.getPixelCount()) {
      val clInt = ipCl.getf(i)
      val ftInt = ip.getf(i)
      h.get(clInt) match {
        case Some((num, accInt)) => h += ((clInt, (1 + num, accInt + ftInt)))
        case None                => h += ((clInt, (1, ftInt)))
      }
    }

    mkRet(ip) { ipDst =>
      for (i <- 0 until ip.getPixelCount()) {
        h.get(ipCl.getf(i)) match {
          case Some((num, acc)) => ipDst.setf(i, acc / num)
          case None             => throw new IllegalArgumentException("internal err")
        }
      }
    }
  }

  // z == -1 or a single label slice: use the first slice for every z
  private def getIpCl(z: Int) = if (z == -1 || ipsCl.size == 1) ipsCl(0) else ipsCl(z)

}
