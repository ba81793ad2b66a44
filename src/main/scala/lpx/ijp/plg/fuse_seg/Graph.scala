/*
 * Holds the current regions and the scores of touching pairs, and returns a new graph in which the
 * lowest-scoring pair is merged. Links that involved either merged region are rescored against the
 * merged region, and every other link keeps its old score.
 */
package lpx.ijp.plg.fuse_seg

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Util
import ij.process.ImageProcessor

class Graph(
  val regions: Array[Region],
  val links: Map[Set[Region], Float]
) {
  val size = regions.size

  def mkIp(numX: Int, numY: Int): ImageProcessor =
    ImgF.mkRet(numX, numY)(ip =>
      regions.foreach(_.fillIp(ip)))

  def fuseTwoRegions(distMeasure: DistanceMeasure): Graph = {
    require(size >= 2, "only 1 region")

    // Linear scan for the smallest score; on ties, the first link met in map iteration order wins.
    val (tgtA, tgtB) = {
      var tgtAB: Set[Region] = Set.empty
      var minDist = Float.PositiveInfinity
      links.foreach {
        case (regs, dist) =>
          if (dist < minDist) {
            minDist = dist
            tgtAB = regs
          }
      }
      // An empty link map means no regions touch, so nothing can be merged.
      require(tgtAB.nonEmpty, "not connected any regions")
      // Each link key is a two-region set, so it splits into exactly two regions.
      val Array(a, b) = tgtAB.toArray
      (a, b)
    }

    val newReg = tgtA.fuse(tgtB)
    val newRegions = regions.filter(r => r != tgtA && r != tgtB) ++ Array(newReg)
    val newLinks = Util.accMap[Set[Region], Float] { acc =>
      links.foreach {
        case (regs, dist) =>
          if (!regs.contains(tgtA) && !regs.contains(tgtB))
            acc += (regs -> dist) // 無関係はそのまま
          else
            (regs - tgtA - tgtB).foreach { partner => // tgtA, Bが partner と繋がっていた場合、 newRegとpartner が繋がっていたことにする (他の距離は再計算しない)
              // If the partner touched both tgtA and tgtB, both links yield the same key, and the
              // later write stores the same recomputed score.
              acc += (Set(newReg, partner) -> distMeasure.get(newReg, partner))
            }
      }
    }.toMap

    new Graph(newRegions, newLinks)
  }
}
