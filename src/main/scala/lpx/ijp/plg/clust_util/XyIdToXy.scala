package lpx.ijp.plg.clust_util

import ij.process.ImageProcessor
import lpx.ijp.lib.{
  ProcSliToStk,
  UtilImg, ImgBase
}

/** 
 *  The integer value of pixel at (x,y) is treated as a label ID (0 origin), and
 *  converted to a vector of x and y coordinute of the label.
 * */
object XyIdToXy extends ProcSliToStk {
  def titlePostfix = "toXy"
  def procSliToStk(ip: ImageProcessor) = {
    // The depth is sized by the larger dimension, so either coordinate fits.
    val imgBase = ImgBase.binSize2base(UtilImg.dimMax(ip))
    val ipX = imgBase.mk(ip)
    val ipY = imgBase.mk(ip)
    val(numX, numY) = UtilImg.dim(ip)
    for(y <- 0 until numY; x <- 0 until numX){
      val id = ip.getf(x, y).toInt
      // The id is read as a raster index, y*numX + x. For example, with numX=10, id 23 gives cx=3
      // and cy=2.
      val cy = id / numX
      val cx = id % numX
      ipX.setf(x, y, cx)
      ipY.setf(x, y, cy)
    }
    UtilImg.ips2ist(Array(ipX, ipY), Array("x", "y"))
  }
}
