package lpx.ijp.plg.dots_feature

import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg

/** Trivial strategy where for each dot in a slice.
  * That dot is the center to grow a ring and to measure the area / dots ratio.
  */
final class DotsCenter(binWidth:Double) extends RadiusAnalyzer(binWidth){

  /**
   * Every nonzero pixel becomes a center, row by row; an all-zero slice gives no centers.
   */
  def getCenters(ip:ImageProcessor):Array[(Int, Int)] = {
    val (numX, numY) = UtilImg dim ip
    
    (for(y <- 0 until numY; x <- 0 until numX; if ip.get(x, y) != 0) 
    yield (x,y)) toArray
  }
}
