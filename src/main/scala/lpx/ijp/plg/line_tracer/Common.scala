/*
 * Finds a start pixel for tracing: the non-zero pixel nearest a given point, column or row.
 * getNonZeroXys scans the whole image row by row, so when minBy meets a tie it keeps the first
 * pixel in that order. The column and row searches fail on an all-zero image, while searchStartPt
 * then returns (0, 0).
 */
package lpx.ijp.plg.line_tracer

import ij.process.ImageProcessor

import lpx.ijp.lib.UtilImg

object Common {

  /** @return (x, y): x \in [0, ip.width), y \in [0, ip.height) */
  private def getNonZeroXys(ip: ImageProcessor) = {
    val (w, h) = UtilImg.dim(ip)

    (0 until h).flatMap{ y =>
      (0 until w).withFilter(x => ip.get(x, y) != 0)
                 .map       (x => (x, y))
    }.toArray
  }

  def searchStartPtFromVerticalLine(ip: ImageProcessor, xa: Int): (Int, Int) = {
    val xys = getNonZeroXys(ip)
    require(xys.nonEmpty, "image has not non-zero pixels")

    // Only horizontal distance counts; with xa = 4, a pixel at x = 5 in any row beats one at x = 7
    // in the same row as the start.
    xys.minBy{ case (x, _) => math.abs(x - xa) }
  }

  def searchStartPtFromHorizontalLine(ip: ImageProcessor, ya: Int): (Int, Int) = {
    val xys = getNonZeroXys(ip)
    require(xys.nonEmpty, "image has not non-zero pixels")

    xys.minBy{ case (_, y) => math.abs(y - ya) }
  }

  /** Returns xy itself if its pixel is non-zero, else the nearest non-zero pixel. */
  def searchStartPt(ip: ImageProcessor, xy: (Int, Int)): (Int, Int) = {
    val (xa, ya) = xy
    ip.get(xa, ya) match {
      case 0 =>
        val (w, h) = UtilImg.dim(ip)

        var retX = 0
        var retY = 0
        var distSq = Double.MaxValue

        for (y <- 0 until h) {
          var x = 0
          while(x != w) {
            if (ip.get(x, y) != 0) {
              val dx = (x - xa).toDouble
              val dy = (y - ya).toDouble
              val sq = dx * dx + dy * dy
              if (sq == 0) { return (x, y) }
              // Strict less-than keeps the earlier pixel on ties; from (5,5), pixels (5,3) and
              // (3,5) both give 4, and (5,3) wins because its row comes first.
              if (sq < distSq) {
                retX   = x
                retY   = y
                distSq = sq
              }
            }
            x += 1
          }
        }
        (retX, retY)

      case _ => (xa, ya)
    }
  }

}
