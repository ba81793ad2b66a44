package lpx.ijp.plg.border_order

import scala.collection.mutable.{HashMap, HashSet}
import lpx.ijp.lib.ProcConvUseZ
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import ij.ImageStack
import ij.process.ImageProcessor

class BorderOrder(refIst: ImageStack) extends ProcConvUseZ {
  private val refIps = UtilImg.ist2ips(refIst)
  def titlePostfix = "bo"

  def procSliWithZ(ip: ImageProcessor, z: Int) = procSliWithRef(ip, refIps(z))

  // Groups border pixels by the (lower, higher) value pair of the two regions they separate
  private def mkBorderDic(ip: ImageProcessor): Map[(Float, Float), Set[(Int, Int)]] =
    Util.accMap { hash: HashMap[(Float, Float), HashSet[(Int, Int)]] =>
      def add(ci: Float, cx: Int, cy: Int, nx: Int, ny: Int) = {
        val ni = ip.getf(nx, ny)
        // The key is ordered, so pixels on both sides of a 3|5 border share the (3, 5) group.
        hash.getOrElseUpdate((ci min ni, ci max ni), new HashSet) += ((cx, cy))
      }

      val (numX, numY) = UtilImg.dim(ip)
      // Every pixel is visited, including the outermost rows and columns; the bounds checks
      // below keep neighbour reads inside the image.
      for (y <- 0 until numY; x <- 0 until numX) {
        val c = ip.getf(x, y)
        if (x >= 1 && c != ip.getf(x - 1, y)) add(c, x, y, x - 1, y)
        if (x < numX - 1 && c != ip.getf(x + 1, y)) add(c, x, y, x + 1, y)
        if (y >= 1 && c != ip.getf(x, y - 1)) add(c, x, y, x, y - 1)
        if (y < numY - 1 && c != ip.getf(x, y + 1)) add(c, x, y, x, y + 1)
      }
    }.map(pair => pair._1 -> pair._2.toSet).toMap

  private def procSliWithRef(ip: ImageProcessor, ipRef: ImageProcessor) = {
    ImgF.mkRet(ip) { ipDst =>
      for ((_, xys) <- mkBorderDic(ip)) {
        var acc = 0f
        for ((x, y) <- xys) acc += ipRef.getf(x, y)
        // A set exists only once a pixel is added, so its size is never zero.
        val mean = acc / xys.size
        for ((x, y) <- xys) ipDst.setf(x, y, mean)
      }
    }
  }
}
