/*
 * Runs dynamic programming over the columns of a score image. Each pixel's accumulated score is
 * its own score plus the best accumulated score among the rows allowed in the previous column.
 * Back-pointers are kept in a 16-bit image. The path ends at the best last-column row and is
 * traced back from there. The mixed-in normalizer decides which rows are allowed.
 */
package lpx.ijp.plg.shortest_path

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Img16
import lpx.ijp.lib.UtilImg._

// Implements the core DP calculation
private[shortest_path] abstract class TrellisBase(
        ipScore: ImageProcessor,
        maxMove: Int) { self: NormalizerBase =>

    final val (numX, numY) = dim(ipScore)

    def yNormalizer(ys: Array[Int], numY: Int): Array[Int]

    // Gets the shortest path using DP
    final def getPath: Path = {
        val ipAccScore = ImgF.mk(ipScore)
        val ipPreY = Img16.mk(ipScore)
        for (y1 <- 0 until numY)
            // Column 0 has no predecessor, so its accumulated score is just the raw score.
            ipAccScore.setf(0, y1, ipScore.getf(0, y1))
        //\\ Rolls time forward \\//
        for (x <- 1 until numX; y <- 0 until numY) {
            //\\ Finds the best preceding point \\//
            var maxScore = Float.MinValue
            var bestY = -1
            // The window covers rows y - maxMove to y + maxMove. Because the comparison below is
            // strict, ties go to the first candidate in array order.
            for (preY <- yNormalizer(Array.range(y - maxMove, y + maxMove + 1), numY)) {
                val score = ipAccScore.getf(x-1, preY)
                if (score > maxScore) {
                    maxScore = score
                    bestY = preY
                }
            }
            ipAccScore.setf(x, y, maxScore + ipScore.getf(x, y))
            // Back-pointers are stored as 16-bit values, so rows are expected to fit that range.
            ipPreY.set(x, y, bestY)
        }
        //\\ Finds the best ending point \\//
        var maxScore = Float.MinValue
        var bestLastY = 0
        // Strict > keeps the lowest row among equal best final scores.
        for (y1 <- 0 until numY) {
            val score = ipAccScore.getf(numX - 1, y1)
            if (score > maxScore) {
                maxScore = score
                bestLastY = y1
            }
        }
        //\\ Traces the best path \\//
        val ys = Array.ofDim[Int](numX)
        var y = bestLastY
        for (x <- numX-1 to 0 by -1) {
            ys(x) = y
            // The pointer read at x = 0 was never set, and the loop ends before it is used.
            y = ipPreY.get(x, y)
        }
        new Path(numX, numY, ys, true)
    }
}
