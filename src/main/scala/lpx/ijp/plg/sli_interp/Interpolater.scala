/*
 * Inserts num linearly blended slices between each neighbouring pair of a stack, running the
 * pre-step before blending and the post-step after.
 */
package lpx.ijp.plg.sli_interp

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg
import ij.ImageStack

class Interpolater(num: Int, pre: Process, post: Process) extends ProcStk {

  def procStk(istSrc: ImageStack) = post proc {
    UtilImg genIst { acc =>

      val ips = UtilImg.ist2ips(pre proc istSrc)

      for (i <- 0 until ips.length - 1) {
        val ipS = ips(i)
        val ipT = ips(i + 1)
        acc += ((ImgF dup (ipS, false), "%s".format(i)))

        val q: Float = 1f / (num + 1)

        for (j <- 0 until num) {
          // With num = 3, q is 0.25, so the added slices lie 0.25, 0.5 and 0.75 of the way toward
          // the next slice.
          val w = q * (j + 1)
          // linear blend between the two neighbouring slices
          val ipN = ImgF.mkRet(ipS) { ipD =>
            for {
              i <- 0 until ipS.getPixelCount
            } {
              val v = ipS.getf(i)
              ipD.setf(i, v + w * (ipT.getf(i) - v))
            }
          }
          acc += ((ipN, "%s-%s/%s".format(i, j + 1, num + 1)))
        }
      }
      // The last slice has no successor in the loop, so it is copied here; a one-slice stack
      // yields only that slice.
      acc += ((ImgF dup (ips(ips.length - 1), false), "%s".format(ips.length - 1)))
    }
  }

  def titlePostfix = mkTitle("intp", num)
}
