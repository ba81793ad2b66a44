/*
 * Fills masked NaN pixels with the value of the nearest border pixel, meaning a non-NaN pixel that
 * has a NaN among its 8 neighbours, using squared distance. Both border pixels and NaN tests come
 * from the original slice, so filled values never feed other fills.
 */
package lpx.ijp.plg.filter2d

import ij._
import ij.process._
import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Util

class InpaintingNearStrict(istMaskOpt:Option[ImageStack]) extends InpaintingBase(istMaskOpt) {
  override def titlePostfix = mkTitle("inpns")
  def procSliWithMask(ipTgt:ImageProcessor, ipMask:ImageProcessor) = {
    ImgF.dupRet(ipTgt, false){ipDst =>
      val (numX, numY) = dim(ipTgt)
      def neighborToNan(x:Int, y:Int):Boolean =
        neighbors8(x,y) exists {case (x,y) => ImgF.getPixelValue(ipTgt,x,y,false) match {
          case None => false
          case Some(value) => value.isNaN
        }}
      // Collect bounty pixels
      val xy2value:Map[(Int, Int), Float] = Util.accMap[(Int, Int), Float]{acc =>
        for {
          y <- 0 until numY
          x <- 0 until numX
        } {
          val value = ipTgt.getf(x,y)
          if (!value.isNaN() && neighborToNan(x,y)) acc((x,y)) = value
        }
      }.toMap
      // Fill by nearest non-nan bounty pixels
      for {
        y <- 0 until numY
        x <- 0 until numX
      } {
        // Unmasked pixels keep their copied value, even when it is NaN.
        if (ipMask.get(x, y) != 0 && ipTgt.getf(x,y).isNaN()) {
          var bestDistSq = Float.MaxValue
          var bestValue = Float.NaN
          for {
            ((rx,ry), value) <- xy2value
          } {
            val (dx, dy) = ((x - rx).toFloat, (y - ry).toFloat)
            val distSq = dx*dx + dy*dy
            // Strict < keeps the first minimum met in the map's order on ties. For (5,5), a border
            // pixel at (7,7) gives 8, which beats 9 from (5,8). With no border pixels the result
            // stays NaN.
            if (distSq < bestDistSq) {
              bestDistSq = distSq
              bestValue = value
            }
          }
          ipDst.setf(x,y, bestValue)
        }
      }
    }
  }
}
