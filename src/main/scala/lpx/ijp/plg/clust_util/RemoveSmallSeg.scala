/*
 * Removes small segments by merging them into their surroundings. Each unvisited pixel starts a
 * connected-region walk on the working copy, with the connectivity supplied by a subclass. Regions
 * of at most removeSize pixels are overwritten pixel by pixel with the most common other value
 * inside a circle of the given radius. Earlier fills change the copy, so they can affect later
 * regions.
 */
package lpx.ijp.plg.clust_util

import ij.process.ImageProcessor
import lpx.ijp.lib.{
  ProcConv, Util,
  UtilImg, Img8, ImgBase
}

/** 
 *  Remove small segments.
 * */
abstract class RemoveSmallSeg(
  removeSize: Int, radius: Int
) extends ProcConv {
  private val kernel = mkCircleKernel(radius)

  def procSli(ip: ImageProcessor) = ImgBase(ip).dupRet(ip, false){ ipDst =>
    val ipChecked = Img8.mk(ip)
    val(numX, numY) = UtilImg.dim(ip)
    for (y <- 0 until numY; x <- 0 until numX) {
      if (ipChecked.get(x, y) == 0) {
	val b = getBlobAndChk(ipDst, x, y, ipChecked)
	if (b.length <= removeSize) fillBlob(ipDst, b)
      }
    }
  }

  private def fillBlob(ip: ImageProcessor, blob: Array[(Int, Int)]) {
    val (x0, y0) = blob(0)
    val delLabel = ip.getf(x0, y0)
    for ((x, y) <- blob) {
      ip.setf(x, y, getMajorCircum(ip, delLabel, x, y))
    }
  }

  // Offsets within the radius are mirrored into four quadrants. Points on an axis are added more
  // than once, for example (0,0) four times, so those points count extra.
  private def mkCircleKernel(radius: Double) = {
    val c = Math.ceil(radius).toInt
    Util.accArr{ acc: scala.collection.mutable.ArrayBuffer[(Int,Int)] =>
      for (y <- 0 to c; x <- 0 to c)
      if (Math.hypot(x, y) <= radius) {
	acc += Tuple2(-x, -y)
	acc += Tuple2(-x, y)
	acc += Tuple2(x, -y)
	acc += Tuple2(x, y)
      }
    }
  }

  private def getMajorCircum(
    ip: ImageProcessor, delLabel: Float, xc: Int, yc: Int) = {
    import scala.collection.mutable.HashMap
    val isIn = UtilImg.mkIsIn(ip)
    val val2num = Util.accMap{ counts: HashMap[Float, Int] =>
      for ((dx, dy) <- kernel) {
	val x = xc + dx; val y = yc + dy
	if (isIn(x, y)) {
	  val v = ip.getf(x, y)
	  if (v != delLabel) counts(v) = counts.getOrElse(v, 0) + 1
	}
      }
    }.toMap
    // If no other value reaches a count of 2, the pixel keeps its own value.
    var maxVal = ip.getf(xc, yc); var maxNum = 1
    for ((k, n) <- val2num) if (n > maxNum) {
      maxNum = n; maxVal = k
    }
    maxVal
  }

  private def getBlobAndChk(
    ip: ImageProcessor, x0: Int, y0: Int, ipChecked: ImageProcessor
  ) = {
    Util.accArr{ acc: scala.collection.mutable.ArrayBuffer[(Int, Int)] =>
      connectedForeach(ip, x0, y0){ (x, y) =>
	acc += Tuple2(x, y)
	ipChecked.set(x, y, 255)
      }
    }
  }
  protected def connectedForeach(
    ip: ImageProcessor, x: Int, y: Int)(cb: (Int, Int) => Unit): Unit
}
