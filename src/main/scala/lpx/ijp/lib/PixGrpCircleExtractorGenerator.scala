/*
 * Computes once the integer offsets of a disc of the given diameter around the origin and hands
 * them to each PixGrpExtractor, which samples an image around any centre.
 */
package lpx.ijp.lib

import collection.mutable, Util.AccTuple2

import ij.process.ImageProcessor

class PixGrpCircleExtractorGenerator(diameter: Double) {
  private val radius = diameter / 2d
  private val radiusInt = Math.ceil(radius).toInt
  
  private val radiusSq = radius * radius
  
  /**
   * Mirroring every quadrant adds axis offsets more than once, (x,0) twice and (0,0) four times,
   * so extractors return those pixels repeatedly.
   */
  private val (refXs, refYs) = Util.accArr{acc: mutable.ArrayBuffer[(Int, Int)] => 
    var y = 0
    while (y <= radiusInt) {
      val yy = y * y
      var x = 0
      while (x <= radiusInt) { 
        if (x * x + yy <= radiusSq) {
          acc += Tuple2(x, y)
          acc += Tuple2(x, -y)
          acc += Tuple2(-x, y)
          acc += Tuple2(-x, -y)
        }
        x += 1
      }
      y += 1
    }
  }.unzip
    
  def makeExtractor(ip: ImageProcessor) = new PixGrpExtractor(ip, refXs, refYs)
}
