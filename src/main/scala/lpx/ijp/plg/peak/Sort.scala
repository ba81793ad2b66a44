/*
 * Ranks each slice's peaks by value, highest first unless isDown is false, and keeps the first
 * want of them; a negative want keeps all.
 */
package lpx.ijp.plg.peak
import lpx.ijp.lib.Geom

object Sort {
  def sortStk(peaks: Array[Array[Geom.Point2d]], want: Int): Array[Array[Geom.Point2d]] = {
    peaks.map(peaks => sortSli(peaks, want))
  }
  
  def sortSli(peaks: Array[Geom.Point2d], want: Int, isDown: Boolean = true): Array[Geom.Point2d] = {
    
    val arr = if (isDown) peaks.sortBy(-_.value) else peaks.sortBy(_.value)
    
    if (want < 0) { 
      arr 
    }
    else {
      arr.take(want)
    }
  }
}
