package lpx.ijp.plg.clust_util

import scala.collection.mutable.HashMap
import ij.process.ImageProcessor
import lpx.ijp.lib.{
    ProcSliToSli,
    Util, UtilImg, ImgBase
}

/** 
 *  The value of pixel at (x,y) is treated as a label ID (0 origin),
 *  and converted to a label (0 origin, order is kept).
 * */
object XyIdToLabel extends ProcSliToSli {
  def titlePostfix = "toL"
  def procSliToSli(ip: ImageProcessor) = {
    val(numX, numY) = UtilImg.dim(ip)
    // Ids are assigned in order of first appearance in raster scan, starting at 0. For example,
    // the values 7,3,7,9 become 0,1,0,2.
    val hash = Util.accMap{ h: HashMap[Float, Int] =>
      var label = -1
      for(y <- 0 until numY; x <- 0 until numX)
      h.getOrElseUpdate(ip.getf(x, y), {label += 1; label})
    }
    // The output depth is chosen from the number of distinct values, so every id fits.
    ImgBase.binSize2base(hash.size).mkRet(ip){ ipDst =>
      for (y <- 0 until numY; x <- 0 until numX)
      ipDst.setf(x, y, hash.getOrElseUpdate(ip.getf(x, y), -1))
    }
  }
}
