package lpx.ijp.lib

import Util.AccTuple2

import ij.process.ImageProcessor

/**
 * Extracts pixel values at reference offsets around a center inside the image.
 * See PixGrpCircleExtractorGenerator 
 */
class PixGrpExtractor(
  ip: ImageProcessor, 
  refXs: Array[Int],
  refYs: Array[Int])
{
  private val (numX, numY) = UtilImg.dim(ip)
  
  /**
   * Offsets falling outside the image are dropped, so arrays are shorter near edges. Order follows
   * refXs.
   */
  def getCoors(cx: Int, cy: Int) = {
    val xs = refXs.map(_ + cx)
    val ys = refYs.map(_ + cy)
    
    (xs zip ys).filter{case (x, y) => x >= 0 && x < numX && y >= 0 && y < numY}
  }
  
  def getIntArr(cx: Int, cy: Int) = getCoors(cx, cy).map{case (x, y) => ip.get(x, y)}
  
  def getFloatArr(cx: Int, cy: Int) = getCoors(cx, cy).map{case (x, y) => ip.getf(x, y)}
}
