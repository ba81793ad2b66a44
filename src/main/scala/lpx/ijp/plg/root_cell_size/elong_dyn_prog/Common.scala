/*
 * Aligns two sequences of feature vectors by dynamic programming, and builds the inputs for that
 * alignment from images that carry an ROI. calcDpMatching fills three tables: a cost table, a
 * best-cost table and a back-pointer table. It then walks the back-pointers to get index pairs,
 * which it wraps in a Matching. impToIpAndCenterLine turns the ROI mask of an image into a traced
 * center line and pairs it with the image processor.
 */
package lpx.ijp.plg.root_cell_size.elong_dyn_prog

import scala.collection.mutable.ArrayBuffer
import ij.ImagePlus
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoi
import lpx.ijp.lib.registration.similarities.Similarity
import lpx.ijp.plg.root_cell_size.ElongSpeedCommon

private object Common {

  def calcDpMatching(
      fvs0: Array[FeatureVector],
      fvs1: Array[FeatureVector],
      similarity: Similarity): Matching = {

    val epsilonMinus = 20
    val constriction = 1

    // Best cumulative cost of any path that ends at (i0, i1).
    val dpMap = Array ofDim[Float] (fvs0.length, fvs1.length)

    // Back-pointer: the fvs1 index chosen in the previous row.
    val idxMap = Array ofDim[Int] (fvs0.length, fvs1.length)

    val unsimMap = Array ofDim[Float] (fvs0.length, fvs1.length)

    // unsimilarity
    fvs0.zipWithIndex.par foreach {
      // Each parallel task writes only its own row, so tasks never share a cell. The similarity is
      // negated so that more similar patches cost less in the minimization.
      case (fv0, i0) =>
        val unsimMapi0 = unsimMap(i0)
        for ((fv1, i1) <- fvs1.zipWithIndex) {
          val unsim = fv0.calcSimilarity(fv1, similarity)
          unsimMapi0(i1) = -unsim
        }
    }

    // dynamic programing
    for (i0 <- 0 until fvs0.length) {
      val unsimMapi0 = unsimMap(i0)
      val dpMapi0 = dpMap(i0)
      val idxMapi0 = idxMap(i0)

      if (i0 == 0) {
        for (i1 <- 0 until fvs1.length) {
          dpMapi0(i1) = unsimMapi0(i1)
          idxMapi0(i1) = -1
        }
      } else {
        val dpMapi0min1 = dpMap(i0 - 1)
        for (i1 <- 0 until fvs1.length) {
          val unsim = unsimMapi0(i1)

          // The predecessor window for i1 = 25 is 5..24, so each step in fvs0 moves fvs1 forward
          // by 1 to 20. For i1 of 0 or 1 the window shrinks to 0..0.
          val start = (i1 - epsilonMinus) max 0
          val stop = (i1 - constriction) max 0

          // minBy keeps the first minimum, so a tie goes to the smallest k.
          val (minVal, minIdx) =
            ((start to stop) map { k => dpMapi0min1(k) -> k }).minBy(_._1)

          dpMapi0(i1) = unsim + minVal
          idxMapi0(i1) = minIdx
        }
      }
    }

    // make pairs
    val pairs = Util accArr {
      acc: ArrayBuffer[(Int, Int)] =>
        {
          // Backtracking always starts at the last index of both sequences, not at the cheapest
          // end. Pairs are collected from the end back to i0 = 0.
          acc += ((fvs0.length - 1, fvs1.length - 1))
          var curIdx1 = idxMap(fvs0.length - 1)(fvs1.length - 1)

          for (i0 <- fvs0.length - 2 to 0 by -1) {
            acc += i0 -> curIdx1
            curIdx1 = idxMap(i0)(curIdx1)
          }
        }: Unit
    }

    Matching(pairs, fvs0, fvs1)
  }

  def openIpAndCenterLine(filename: String): IpAndCenterLine =
    impToIpAndCenterLine(UtilImg openOrRaise filename)

  def impToIpAndCenterLine(imp: ImagePlus) = {
    val optIpMask = UtilRoi getMaskOptIp imp
    require(optIpMask.isDefined, "roi required")
    // The traced points are reversed before they become the center line.
    val xys = (
      ElongSpeedCommon getTrace (optIpMask.get, false)
      xys).reverse
    new IpAndCenterLine(imp.getProcessor, xys)
  }
}
