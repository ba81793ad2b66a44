/*
 * Traces one open path through the foreground pixels of an image. trace labels the blobs, then
 * floods out from the start with traceFrom, writing each pixel's step count into a float distance
 * map, and keeps the farthest end reached. The map is reset and a second flood runs from that end,
 * which may be required to finish next to the original start. Its farthest end and distance seed
 * reverseTraceFrom, which walks downhill through the same map to collect the path. Gaps between
 * blobs are crossed by jumping to pixels within radius connLen.
 */
package lpx.ijp.plg.line_tracer

import collection.mutable.PriorityQueue
import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgF, UtilImg, ProcTitlerUtil}
import lpx.ijp.lib.Util.{accArr, accSet, XY}
import annotation.tailrec

/**
 * @param connLen length of connectivity. 1 indicates the standard 8-connectivity
 */
final class Tracer(start: XY, connLen: Int, startIsTerm: Boolean) {
  
  val toTitlePostfix = ProcTitlerUtil(connLen)
  
  /**
   * Squared radius, used by traceFrom to decide which ends lie close enough to stopXy.
   */
  private[this] val connLenSq = math.pow(connLen, 2)
  
  // offsets within a circle of radius connLen
  private[this] val connDxDy = (for (y <- -connLen to connLen; x <- -connLen to connLen if math.hypot(x, y) <= connLen) yield (x, y)).toArray
  
  /**
   * The first pass only locates a far end. The second pass measures from that end, so the returned
   * path spans the farthest end of each pass.
   */
  def trace(ip: ImageProcessor): OpenTraced = {
    val ipLabel = lpx.ijp.plg.filter2d.LabelBlobs8.procSli(ip)
    val (numX, numY) = UtilImg.dim(ip)
    val ipDist = ImgF.mkRet(ip)(_.add(Float.MaxValue))
    
    val (start, _) = traceFrom(this.start, 0f, (-1, -1), ip, ipLabel, numX, numY, ipDist)
    
    // The reset is needed because isUnreachedFg treats any stored value at or below the current
    // distance as already reached, so leftover first-pass values would block the second flood.
    0 until ipDist.getPixelCount foreach { i => ipDist.setf(i, Float.MaxValue) }
    
    // (-1, -1) is the sentinel for no stop pixel.
    val (tend, maxDist) = traceFrom(start, 0f, if (startIsTerm) { this.start } else { (-1, -1) }, ip, ipLabel, numX, numY, ipDist)
    
    new OpenTraced( reverseTraceFrom(tend, maxDist, ip, numX, numY, ipDist) )
  }
  
  /**
   * connDxDy includes (0, 0), so xy is itself a candidate. With connLen 2 there are 13 offsets,
   * those with x² + y² ≤ 4.
   */
  private[this] def getConnCandidates(xy: XY): Array[XY] = xy match { case (x, y) => connDxDy map { d => (d._1 + x, d._2 + y) } }
  
  private[this] def reach(xy: XY, dist: Float, ipDist: ImageProcessor) { val (x, y) = xy; ipDist.setf(x, y, dist) }
  
  private[this] def distOnMap(xy: XY, ipDist: ImageProcessor): Float = { val (x, y) = xy; ipDist.getf(x, y) }
  
  private[this] def isFg(xy: XY, ip: ImageProcessor): Boolean = { val (x, y) = xy; ip.get(x, y) != 0 }
  
  private[this] def inBound(xy: XY, numX: Int, numY: Int): Boolean = { val (x, y) = xy; x >= 0 && x < numX && y >= 0 && y < numY }

  private[this] def getConns(xy: XY, numX: Int, numY: Int): Array[XY] = getConnCandidates(xy) filter { inBound(_, numX, numY) }
  
  
  private[this] def isUnreachedFg(xy: XY, distance: Float, ip: ImageProcessor, ipDist: ImageProcessor) = distOnMap(xy, ipDist) > distance && isFg(xy, ip)
  
  private[this] def getNeis(xy: XY): Array[XY] = { val (x, y) = xy; Array(
    (x - 1, y - 1), (x, y - 1), (x + 1, y - 1),
    (x - 1, y),                 (x + 1, y),
    (x - 1, y + 1), (x, y + 1), (x + 1, y + 1)) }
  
  private[this] def getFgNeis(xy: XY, ip: ImageProcessor, numX: Int, numY: Int): Array[XY] = getNeis(xy) filter { xy => inBound(xy, numX, numY) && isFg(xy, ip) }
  
  private[this] def getUnreachedFgNeis(xy: XY, dist: Float, ip: ImageProcessor, numX: Int, numY: Int, ipDist: ImageProcessor): Array[XY] = { 
    getNeis(xy) filter { xy => inBound(xy, numX, numY) && isUnreachedFg(xy, dist, ip, ipDist) } }
  
  @inline private[this] def distSqBetween(a: XY, b: XY) = { val (ax, ay)=a; val (bx, by)=b; val dx: Double = ax - bx; val dy: Double = ay - by; dx * dx + dy * dy }
  
  /**
   * On a tie, the earlier point in pts wins.
   */
  private[this] def near(cur: XY, pts: Array[XY]): XY = {
    assert(pts.nonEmpty, "pts empty")
    var minDistSq = distSqBetween(cur, pts(0))
    var retPt = pts(0)
    pts drop 1 foreach { p =>
      val d = distSqBetween(cur, p) 
      if (d < minDistSq) { minDistSq = d; retPt = p }
    }
    retPt
  }
  
  /**
   * Equal labels mean the same blob, so jumps only land in a different blob.
   */
  private[this] def isLink(a: XY, b: XY, ipLabel: ImageProcessor) = { val (ax, ay)=a; val (bx, by)=b; ipLabel.getf(ax, ay) == ipLabel.getf(bx, by) }
  
  private[this] def traceFrom(
      xy: XY, startDist: Float, stopXy: XY, ip: ImageProcessor, ipLabel: ImageProcessor, 
      numX:Int, numY: Int, ipDist: ImageProcessor
      ): (XY, Float) = {
    
    case class Elem(xy: XY, dist: Float) extends Ordered[Elem] {
      /**
       * Uses the sign of the float difference. Scala's PriorityQueue dequeues the greatest Elem,
       * so the largest dist is expanded next.
       */
      def compare(that: Elem) = this.dist - that.dist match {
        case 0 => 0
        case d if d > 0 => 1
        case _ => -1
      }
    }
    
    val endsCandidates = accSet[XY] { ends =>
      val que = new PriorityQueue[Elem]()
      que += Elem(xy, startDist)
      
      while (que.nonEmpty) {
        val Elem(xy, dist) = que.dequeue()
        
        reach(xy, dist, ipDist)
        
        if (xy == stopXy) ends += xy
        else getUnreachedFgNeis(xy, dist, ip, numX, numY, ipDist) match {
          case Array() =>
            
            // This runs only when no 8-neighbour is left. It tries one nearest unreached pixel in
            // another blob, otherwise xy becomes an end.
            val jumps = getConns(xy, numX, numY) filter { p => isUnreachedFg(p, dist, ip, ipDist) && !isLink(xy, p, ipLabel) }
              
            if (jumps.nonEmpty) que += Elem(near(xy, jumps), dist + 1f) else ends += xy
          case arr => arr foreach { xy => que += Elem(xy, dist + 1f) }
        }
      }
    }.toArray
    
    // With connLen 1, the limit is max(1, 2) = 2. That keeps stopXy and its orthogonal neighbours
    // (distSq 1) but drops diagonals (distSq 2).
    val ends = if (stopXy != (-1, -1)) endsCandidates filter { distSqBetween(_, stopXy) < math.max(connLenSq, 2) } else endsCandidates

    require(ends.nonEmpty, "ends must be >= 1: start: %s connLen: %s startIsTerm: %s / xy: %s ".format(start, connLen, startIsTerm, xy) +
        "startDist: %s stopXy: %s\n".format(startDist, stopXy) + "endsCandidates: " + endsCandidates.map(_.toString).mkString(" / "))
    
    // Picks the end with the largest stored distance; ties keep the first.
    var maxDist = distOnMap(ends(0), ipDist)
    var finalDst = ends(0)
    ends drop 1 foreach { e =>
      val d = distOnMap(e, ipDist)
      if (d > maxDist) { maxDist = d; finalDst = e }
    }
    (finalDst, maxDist)
  }
  
  /**
   * Collects pixels from finalDst back toward the start, each with a smaller map distance than the
   * one before, and stops once dist falls below 1.
   */
  private[this] def reverseTraceFrom(finalDst: XY, maxDist: Float, ip: ImageProcessor, numX: Int, numY: Int, ipDist: ImageProcessor) = accArr[XY] { acc =>
    @tailrec def loop(cur: XY, dist: Float) {
      if (dist >= 1f) {
        acc += cur
        // The first qualifying neighbour in getNeis order is taken. A jump is used only when no
        // 8-neighbour is lower.
        getFgNeis(cur, ip, numX, numY) filter { distOnMap(_, ipDist) < dist } match {
          case Array() => 
            val candidates = getConns(cur, numX, numY) filter { distOnMap(_, ipDist) < dist }
            
            assert(candidates.nonEmpty, "failed to trace reversely at %s: not 8-connected ?".format(cur))
            
            val nxt = near(cur, candidates)
            loop(nxt, distOnMap(nxt, ipDist))
            
          case neis =>
            loop(neis(0), distOnMap(neis(0), ipDist))
        }
      }
    }
    loop(finalDst, maxDist)
    
  }
}
