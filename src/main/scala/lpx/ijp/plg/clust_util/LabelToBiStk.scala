package lpx.ijp.plg.clust_util

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{
  ProcSliToStk,
  Util, UtilImg,
  Img8
}

/** 
 *  The value of pixel at (x,y) is treated as a label, and
 *  converted to a binary stack.
 *  The i-th slice of the binary stack is created by labeling the pixels
 *  with i-th label as 255, otherwise 0.
 * */
object LabelToBiStk extends ProcSliToStk {
  def titlePostfix = "l2bs"
  def procSliToStk(ip: ImageProcessor): ImageStack = {
    // Distinct values, sorted ascending. Slice z belongs to the z-th smallest label and is titled
    // with that label value.
    val labels = Util.accSet{ labels0: scala.collection.mutable.HashSet[Float] =>
      for (i <- 0 until ip.getPixelCount) labels0 += ip.getf(i)
    }.toArray.sortWith(_ < _)
    UtilImg.mkIst(labels.length){ z =>
      val l = labels(z)
      val ipDst = Img8.mk(ip)
      for (i <- 0 until ip.getPixelCount) {
	// Exact float equality holds because each label was read from these same pixels.
	if (ip.getf(i) == l) ipDst.set(i, 255)
      }
      (ipDst, "%s".format(l))
    }
  }
}
