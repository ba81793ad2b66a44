/*
 * Merges peaks in each slice that are chained by gaps shorter than minDist, and replaces each
 * group with its mean. fuseSli marks near pairs in the upper triangle of a square status matrix,
 * then starts a depth-first walk through rec from each unregistered peak. The diagonal of the same
 * matrix holds each peak's flags (registered, scanned forward, scanned backward), so a peak joins
 * only one group and is scanned once.
 */
package lpx.ijp.plg.peak
import lpx.ijp.lib.Geom

/**
 * Fuse by set of near points
 */
object FuseByMatrix {
  def fuseStk(peaks: Array[Array[Geom.Point2d]], minDist: Double): Array[Array[Geom.Point2d]] = {
    peaks.map(peaks => fuseSli(peaks, minDist))
  }
  
  def fuseSli(peaks: Array[Geom.Point2d], minDist: Double): Array[Geom.Point2d] = {
    val (peakArr, size, stat) = {
      val peakArr = peaks.clone
      val size = peakArr.size
      val stat = Array.ofDim[Int](size, size)
      setDirectNear(minDist, peakArr, size, stat)
      (peakArr, size, stat)
    }
    
    var dst = List[Geom.Point2d]()
    for (i <- 0 until size) {
      if ((stat(i)(i) & StatRegistered) == 0) {
        stat(i)(i) |= StatRegistered
        // Groups are prepended, so the output lists them in reverse order of their seed peaks.
        dst = average(rec(i, List(peakArr(i)), peakArr, size, stat).toArray) :: dst
      }
    }
    dst.toArray
  }

  private def setDirectNear(minDist: Double, peakArr: Array[Geom.Point2d], size: Int, stat: Array[Array[Int]]): Unit = {
    val minDistSq = minDist * minDist
    for (i <- 0 until size - 1){
      val ix = peakArr(i).x
      val iy = peakArr(i).y
      for (j <- i + 1 until size) {
        val dx = ix - peakArr(j).x
        val dy = iy - peakArr(j).y
        // The test is strict, so peaks exactly minDist apart stay separate. With minDist 5, the
        // points (0,0), (3,0) and (6,0) form one group through the middle point, although the ends
        // are 6 apart, and they average to (3,0).
        if (dx*dx + dy*dy < minDistSq) {
          stat(i)(j) = StatNear
        }
      }
    }
  }
  
  private val StatNear = 1
  private val StatJoin = 2
  private val StatTracedX = 4
  private val StatTracedY = 8
  private val StatRegistered = 16

  private def rec(a: Int, acc: List[Geom.Point2d], peakArr: Array[Geom.Point2d], size: Int, 
      stat: Array[Array[Int]]): List[Geom.Point2d] = {
    
    var joined = acc
    if ((stat(a)(a) & StatTracedX) == 0) {
      for (b <- a + 1 until size) {
        // A pair is stored once, at (smaller, larger) index, hence the two loops; setting a used
        // pair to StatJoin stops the equality test from following it again.
        if ((stat(b)(b) & StatRegistered) == 0 && stat(a)(b) == StatNear) {
          stat(a)(b) = StatJoin 
          stat(b)(b) |= StatRegistered 
          joined = rec(b, (peakArr(b)) :: joined, peakArr, size, stat) 
        }  
      }
      stat(a)(a) |= StatTracedX 
    }
    
    if ((stat(a)(a) & StatTracedY) == 0) {
      for (b <- 0 until a) {
        if ((stat(b)(b) & StatRegistered) == 0 && stat(b)(a) == StatNear) {
          stat(b)(a) = StatJoin 
          stat(b)(b) |= StatRegistered 
          joined = rec(b, (peakArr(b)) :: joined, peakArr, size, stat) 
        }  
      }
      stat(a)(a) |= StatTracedY 
    }
    
    joined
  } 
  
  private def average(peaks: Array[Geom.Point2d]): Geom.Point2d = {
    val n = peaks.size
    val avgX = (peaks.foldLeft(0f)(_ + _.x) / n).round
    val avgY = (peaks.foldLeft(0f)(_ + _.y) / n).round
    val avgV = (peaks.foldLeft(0f)(_ + _.value) / n)
    Geom.Point2d(avgX, avgY, avgV)
  }
}
