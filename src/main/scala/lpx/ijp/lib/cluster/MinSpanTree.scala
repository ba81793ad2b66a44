package lpx.ijp.lib.cluster

import java.awt.Point

import lpx.ijp.lib.Util

import scala.collection.mutable

object MinSpanTree extends Util.AppBase {
   def main(args: Array[String]): Unit = {
      val adjMat = Array.fill(6, 6)(-1.0)
      for (i <- adjMat.indices) {
         adjMat(i)(i) = 0.0
      }
      adjMat(0)(1) = 5.0
      adjMat(0)(2) = 2.0
      adjMat(0)(3) = 4.0
      adjMat(1)(3) = 2.0
      adjMat(1)(4) = 4.0
      adjMat(2)(3) = 3.0
      adjMat(2)(5) = 6.0
      adjMat(3)(4) = 3.0
      adjMat(3)(5) = 2.0
      // getCost reads mat(i)(j) with i unconnected and j connected, so the matrix must be
      // symmetric. Only the upper triangle is set above.
      copyDiag(adjMat)
      
      printMat(adjMat)
      // Expected cost is 12, from edges 0-2 (2), 2-3 (3), 3-1 (2), 3-5 (2) and 3-4 (3).
      println(s"cost: ${getCost(adjMat)}")
   }

   /** An adjacency matrix indicates the edge costs.
     * A cost of -1 indicates there is no edge between
     * two vertices. The length of the array corresponds
     * to the number of vertices.
     * A cost of 0 indicates that a vertex is paired
     * with itself.
     */
   def getCost(mat: Array[Array[Double]]): Double = {
      val notConnected  = mutable.HashSet(mat.indices: _*)
      val connected     = mutable.HashSet[Int]()
      connected   += 0
      notConnected -= 0
      var cost    = 0.0
      while (notConnected.nonEmpty) {
         var minCost = Double.MaxValue
         var minP    = -1
         for (i <- notConnected) {
            val mat_i = mat(i)
            for (j <- connected) {
               val c = mat_i(j)
               // Skips both -1 (no edge) and 0 (the diagonal), so a zero-cost edge is never used.
               if (c > 0 && c < minCost) {
                  minCost  = c
                  minP     = i
               }
            }
         }
         connected   += minP
         notConnected-= minP
         cost        += minCost
      }
      cost
   }

   def mkAdjMat(pts: Array[Point]): Array[Array[Double]] = {
      val numP    = pts.length
      // The diagonal stays -1 rather than 0. getCost ignores both.
      val adjMat  = Array.fill[Double](numP, numP)(-1.0)

      for (i <- 0 until numP - 1) {
         val adjMat_i = adjMat(i)
         val p_i = pts(i)
         for (j <- i + 1 until numP) {
            val cost    = p_i.distance(pts(j))
            adjMat_i(j) = cost
            adjMat(j)(i)= cost
         }
      }
      adjMat
   }

   private def printMat(mat: Array[Array[Double]]): Unit =
      mat.foreach { mi =>
         mi.foreach { mij =>
            val n = mij.round.toInt
            print(f"$n%02d  ")
         }
         println
      }

   /** Mirrors the upper right triangle into the lower left one. */
   private def copyDiag(mat: Array[Array[Double]]): Unit =
      for (i <- 0 until mat.length - 1) {
         val mat_i = mat(i)
         for (j <- i + 1 until mat(i).length) {
            mat(j)(i) = mat_i(j)
         }
      }
}
