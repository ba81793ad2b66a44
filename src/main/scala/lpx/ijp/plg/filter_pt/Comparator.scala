package lpx.ijp.plg.filter_pt

import lpx.ijp.lib.Util.accArr
import lpx.ijp.lib.UtilImg.dim
import lpx.ijp.lib.UtilImg.ist2ips
import lpx.ijp.lib.UtilImg.iterIstZSingleThr
import lpx.ijp.lib.UtilImg.sameDim
import ij.ImagePlus
import ij.ImageStack
import lpx.ijp.lib._
import lpx.ijp.lib.ImgF._

object Comparator {
  def make(istRef: ImageStack, postDisp: ImageStack => Option[ImageStack], resultDisp: (Array[DiffPixel]) => Unit) = {
    new Comparator(istRef, postDisp, resultDisp)
  }
}

/**
 * Output an image of difference,
 * and output an array of DiffPixel
 *
 * The image output can be suppressed by letting postDisp return None.
 */
class Comparator(istRef: ImageStack, postDisp:(ImageStack => Option[ImageStack]), resultDisp:(Array[DiffPixel] => Unit)) extends ProcNotShow {
  override def proc(istTgt: ImageStack, imp: ImagePlus, lpl: LpxPlugIn) {
    // Tgt for Target, Ref for Reference
    require(sameDim(istTgt, istRef), "dim mismatch") 
    val (numX, numY, numZ) = dim(istTgt)
    val ipsRef = ist2ips(istRef)
    // ist for ImageStack, ips for Array of ImageProcessor
    val (istDiff, ipsDiff) = { val ist = mkFilledIst(numX, numY, numZ); (ist, ist2ips(ist)) }

    val result = accArr[DiffPixel] { acc =>
      iterIstZSingleThr(istTgt, { (ipTgt, z) =>
        val ipRef = ipsRef(z)
        val ipDiff = ipsDiff(z)
        for {
          // Rows are outer, so each slice's entries come in row-major order.
          y <- 0 until numY
          x <- 0 until numX 
        } {
          val tgt = ipTgt.getf(x, y)
          val ref = ipRef.getf(x, y)
          // If exactly one side is NaN, diff is NaN, which is not equal to 0, so the pixel is
          // recorded.
          if ((!tgt.isNaN) || (!ref.isNaN)) { // 若兩个都是 NaN，則视為相同
            val diff = tgt - ref
            if (diff != 0.0f) {
              acc += DiffPixel(x, y, z, tgt, ref)
              ipDiff.setf(x, y, diff)
            }
          }
        }
      })
    }
    // None only suppresses the image. resultDisp still receives the array.
    postDisp(istDiff) match {case Some(istDraw) => show(istDraw, imp, lpl, "cmp") case None =>}
    resultDisp(result)
  }
}
