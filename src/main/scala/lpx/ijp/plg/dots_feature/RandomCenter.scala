/*
 * Supplies nRnd random centers per slice, drawing x from the width and y from the height; the same
 * point may repeat.
 */
package lpx.ijp.plg.dots_feature

import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.rng.RngBase

final class RandomCenter(binWidth:Double, nRnd:Int) extends RadiusAnalyzer(binWidth){

  def getCenters(ip:ImageProcessor):Array[(Int, Int)] = {
    val (numX, numY) = UtilImg dim ip
    
    val rnd = RngBase()
    
    Array.fill(nRnd){(
      rnd nextInt numX,
      rnd nextInt numY
    )}
  }
}
