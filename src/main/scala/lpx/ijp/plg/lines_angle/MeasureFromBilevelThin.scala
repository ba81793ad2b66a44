/*
 * Counts adjacent pairs of nonzero pixels by direction (0, 45, 90 and 135 degrees) in a thin-line
 * image. The four counts are reduced to an average angle and a normalized magnitude.
 */
package lpx.ijp.plg.lines_angle
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg

object MeasureFromBilevelThin {
 
  final class Counters private[MeasureFromBilevelThin] (val angle0 : Int, val angle45 : Int, val angle90 : Int, val angle135 : Int) {
    def +(that : Counters) = new Counters(this.angle0 + that.angle0, this.angle45 + that.angle45, this.angle90 + that.angle90, this.angle135 + that.angle135)
    val total = angle0 + angle45 + angle90 + angle135
    lazy val lineLen = angle0 + angle90 + Math.sqrt(2) * (angle45 + angle135)
    lazy val stat = {
      // atan2 of |diag| over |hrvt|+|diag| lies in 0 to 45 degrees, and the signs move it into its
      // quadrant. For example, counts only at 135 give hrvt 0, diag -10 and th 45, so theta is
      // 180-45 = 135. normAvgRad is (|hrvt|+|diag|)/total, or 0 when total is 0.
      val hrvt = angle0 - angle90
      val diag = angle45 - angle135
      val x = Math.abs(hrvt) + Math.abs(diag)
      // This only prints. atan2(0,0) is 0, so theta still comes out as 0.
      if( x == 0 ) println("angle not defined")
      val y = Math.abs(diag)
      val theta = {
        val th = Math.toDegrees( Math.atan2(y, x) )
        if(hrvt >= 0)
          if(diag >= 0) th
          else 180 - th
        else
          if(diag >= 0) 90 - th
          else 90 + th
      }
      val normAvgRad = if(total == 0) 0d else x.toDouble / total.toDouble
      new Stat(this.total, theta, normAvgRad)
    }
  }

  val zero = new Counters(0, 0, 0, 0)
  
  def procStk(ist: ImageStack): Counters = {
    val cts = UtilImg.mapIst(ist) { ip =>
      procSli(ip)
    }
    var acc = zero
    for(ct <- cts) acc += ct
    acc
  }

  def procSli(ip: ImageProcessor): Counters = {
    val (w, h) = UtilImg dim ip
    procSli(ip, 0, 0, w, h)
  }

  /**
   * Process thin line
   */
  def procSli(ip: ImageProcessor, x0: Int, y0: Int, x1: Int, y1: Int): Counters = {
    val (numX, numY) = UtilImg dim ip
    var num135, num90, num45, num0 = 0
    var y = y0
    while( y < y1 ) {
      var x = x0
      
      while( x < x1 ) {
        // Only neighbours above and to the right are checked, so each adjacent pair is counted
        // once; any nonzero value counts as foreground.
        if(ip.getf(x, y) != 0) {
          if(y-1 >= 0) {
            if(x-1 >= 0 && ip.getf(x-1, y-1) != 0) num135 += 1
            if(ip.getf(x, y-1) != 0) num90 += 1
            if(x+1 < numX && ip.getf(x+1, y-1) != 0) num45 += 1
          }
          if(x+1 < numX && ip.getf(x+1, y) != 0) num0 += 1
        }
        
        x += 1
      }
      
      y += 1
    }
    
    new Counters(num0, num45, num90, num135)
  }
}
