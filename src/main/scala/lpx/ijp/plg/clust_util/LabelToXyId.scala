package lpx.ijp.plg.clust_util

import scala.collection.mutable.HashMap
import ij.process.ImageProcessor
import lpx.ijp.lib.{
  ProcSliToSli, Util,
  UtilImg, ImgBase
}

/** 
 *  The value of pixel at (x,y) is treated as a label,
 *  and converted to a label ID (0 origin).
 * */
object LabelToXyId extends ProcSliToSli {
  def titlePostfix = "toXyId"
  def procSliToSli(ip: ImageProcessor) = {
    // Ids can reach numX*numY-1, so the depth is sized by the pixel count.
    ImgBase.binSize2base(ip.getPixelCount).mkRet(ip){ ipDst =>
      Util.accMap{ hash: HashMap[Float, Float] =>
	val(numX, numY) = UtilImg.dim(ip)
	for (y <- 0 until numY; x <- 0 until numX)
	  // Each label takes the raster index of its first pixel. For example, with numX=10 and first
	  // pixel (3,2), the id is 23.
	  ipDst.setf(x, y, hash.getOrElseUpdate(ip.getf(x, y), y * numX + x))
      }
    }
  }
}
