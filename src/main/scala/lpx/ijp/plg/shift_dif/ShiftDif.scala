/*
 * For each pixel, tries every offset in the shift disc, averages the sum of each view-disc pixel
 * and its shifted partner, and writes the mean of smallest magnitude. Both offset tables are built
 * once and reused for every pixel.
 */
package lpx.ijp.plg.shift_dif

import ij.process.ImageProcessor
import scala.collection.mutable
import lpx.ijp.lib._

/**
 * warning, radius is not scaled with image
 */
final class ShiftDif(
  radius:Int,
  shift:Int,
  skipZero:Boolean) extends ProcConv {
  private[this] val (xcs, ycs) = mkXyArrs(radius) // offsets inside the view disc
  private[this] val (xss, yss) = mkXyArrs(shift) // shift offsets
  
  override def titlePostfix = mkTitle("sd", radius, shift)

  /**
   * Collects offsets with x²+y² ≤ r², scanning y then x; r = 1 gives (0,-1), (-1,0), (0,0), (1,0),
   * (0,1).
   */
  private def mkXyArrs(r:Int) = Util.accArr{
    (ax:mutable.ArrayBuffer[Int], ay:mutable.ArrayBuffer[Int]) => {
      val sq = r * r
      for {
        y <- -r to r
        x <- -r to r;
        if ((x * x + y * y) <= sq)
      } {ax += x; ay +=y}
    }
  }
  
  override def procSli(ip:ImageProcessor):ImageProcessor = {
    ImgF.mkRet(ip)(ipDst => {
      val (numX, numY) = UtilImg.dim(ip)
      @inline def inRange1(x:Int, y:Int):Boolean = {
        if (x >=0 && y >=0 && x < numX && y < numY) true else false  
      }
      @inline def inRange2(x1:Int, y1:Int, x2:Int, y2:Int):Boolean = {
        if (inRange1(x1,y1) && inRange1(x2,y2)) true else false  
      }
      for {
        y <- 0 until numY
        x <- 0 until numX
      } {
        if (!skipZero || ip.getf(x, y) != 0) {
          var minMean:Float = Float.MaxValue
          var absMinMean:Float = Float.MaxValue
          // shift loop
          for (i <- 0 until xss.length) {
            val xs = xss(i)
            val ys = yss(i)
            var accInt:Float = 0f
            var accNum = 0
            // view loop
            for ((xc,yc) <- xcs.zip(ycs)) {
              val cx = x + xc
              val cy = y + yc
              val sx = cx + xs
              val sy = cy + ys
              // Only pairs with both pixels inside the image count, so means near the border use
              // fewer pairs.
              if (inRange2(cx, cy, sx, sy)) {
                accInt += ip.getf(cx, cy) + ip.getf(sx, sy)
                accNum += 1
              }
            }
            // With no pair in range this is 0/0 = NaN, which the > test below never selects.
            val mean = accInt / accNum
            val absMean = mean.abs
            if (absMinMean > absMean) {
              minMean = mean
              absMinMean = absMean
            }
          }
          // Float.MaxValue is written when every shift gave NaN.
          ipDst.setf(x, y, minMean)
        }
      }
    })
  }
}
