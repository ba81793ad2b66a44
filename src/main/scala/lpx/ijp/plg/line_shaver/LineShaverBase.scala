/*
 * Finds hairs in a line image by scanning for end pixels and walking from each one along unvisited
 * neighbours. A walk stops at a pixel that is not on the line or whose countNeiNum1 exceeds 4. A
 * shared visited image keeps every pixel in at most one trace, so later scans skip pixels that
 * were already walked.
 */
package lpx.ijp.plg.line_shaver

import scala.collection.mutable.Queue

import ij.process.ImageProcessor
import lpx.ijp.plg.bin_pix_spec.IpPixSpec
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.Util
import lpx.ijp.lib.Util.{Acc, Acc2}

trait LineShaverBase extends ProcConv {

  def getHairs(ip: ImageProcessor) = Util.accArr { acc: Acc[Hair] =>
    // blob sign ip
    val ps = new IpPixSpec(ip, true)
    // pixels already walked by a trace
    val ipVisited = Img8 mk ip
    // Scan cursor. After each end point it steps forward past visited pixels, with normalizeXy
    // wrapping it, and the loop ends when it leaves the image or no further end is found.
    var cx, cy = 0
    Util.breakable { break =>
      while (true) {
        ps.findFrom(cx, cy, ps.isEnd) match {
          case Some((x, y)) =>
            if (ipVisited.get(x, y) == 0)
              traceFromEndPoint(x, y, ps, ipVisited)
                .foreach { tr => acc += tr }
            // find next from current
            cx = x; cy = y
            do {
              cx += 1; val t = ps.normalizeXy(cx, cy); cx = t._1; cy = t._2
              if (ps isOut (cx, cy)) break()
            } while (ipVisited.get(cx, cy) != 0)
          case _ =>
            break()
        }
      }
    }
  }

  private def traceFromEndPoint(
    x0: Int, y0: Int,
    ps: IpPixSpec,
    ipVisited: ImageProcessor): Option[Hair] = {
    // tmp for return
    var x, y = 0
    val maxLength = ipVisited.getPixelCount
    var accLen = 0
    val trace = Queue[(Int, Int)]()

    x = x0; y = y0
    var tracing = true
    //begin trace line
    while (tracing) {
      ipVisited.set(x, y, 1)
      trace += ((x, y))
      accLen += 1
      // This cap bounds the walk by the image's pixel count, so a cycle can never loop forever.
      if (maxLength > 0 && accLen > maxLength) return None
      val que = ps.getNeis(x, y)
        .filter { case (x, y) => ipVisited.get(x, y) == 0 }
      if (que.isEmpty) return None
      val (fx, fy) = getFromSeq(que, x, y)
      if (!ps.isOnLine(fx, fy) || ps.countNeiNum1(fx, fy) > 4) {
        tracing = false
      }
      x = fx; y = fy
    }
    // A walk that reaches another end pixel is an isolated segment, not a hair, so it is dropped.
    // Its far end is marked visited so the scan does not trace it again.
    if (ps.isEnd(x, y)) {
      ipVisited.set(x, y, 1)
      return None
    }
    Some(Hair(x, y, trace.reverse.toArray))
  }

  private def getFromSeq(seq: Array[(Int, Int)], x: Int, y: Int): (Int, Int) = {
    for ((cx, cy) <- seq) {
      // Prefers a neighbour in the same row or column over a diagonal one.
      if (x == cx || y == cy) {
        return (cx, cy)
      }
    }
    // if from point not on line, choose first as from point
    seq(0)
  }

}
