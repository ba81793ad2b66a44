/*
 * Scores how a set of groups sits on a cluster: each group's elements are mapped through the
 * cluster to patch points, and a chosen Scorer turns those points into one number. Scorers are
 * built from a name by getScorerFromSym, which throws on an unknown name. Callers go through eval,
 * which checks for at least one group and a non-empty cluster before handing off to the variant's
 * totalScore. Each "_ov" variant multiplies its total by one minus the cluster's overlap ratio.
 */
package lpx.ijp.lib.carta

import java.awt.Point
import lpx.ijp.lib._
import Util._
import Geom._

// group (result) evaluation func
object GroupScore {
  /**
   * eval is the checked entry point; totalScore does no checks of its own, so direct calls to it
   * skip them.
   */
  trait Scorer {
    def eval(cl: Cluster, grpMgr: GroupMgr): Double = {
      require(grpMgr.groups.nonEmpty, "group not found")
      require(cl.nonEmpty, "cluster empty")
      totalScore(cl, grpMgr)
    }

    def toStr: String

    def totalScore(cl: Cluster, grpMgr: GroupMgr): Double
  }

  /**
   * Names accepted by getScorerFromSym, with scorerStrs as their plain strings; keep this list in
   * step with that match.
   */
  val scorerSyms = Array(
    Symbol("nmst"),
    Symbol("nmst_ov"),
    Symbol("mst"),
    Symbol("mst_ov"),
    Symbol("cha"),
    Symbol("cha_ov"),
    Symbol("fj"),
    Symbol("fj_pl"),
    Symbol("fj_ov"),
    Symbol("fj_pl_ov"),
    Symbol("rfj"),
    Symbol("rfj_ov"),
    Symbol("rnj"),
    Symbol("rnj_ov"),
    Symbol("rnjfj"),
    Symbol("rnjfj_ov"),
    Symbol("lig"),
    Symbol("lig_ov"))
  val defaultScorerSym = Symbol("nmst")
  /**
   * Built at object initialisation: a normalized MinSpanTree with no overlap factor.
   */
  val defaultScorer = getScorerFromSym(defaultScorerSym)
  val scorerStrs = scorerSyms map (_.name)

  def getScorerFromSym(sym: Symbol): Scorer = sym.name match {
    case "nmst"     => new MinSpanTree(sym, true, false)
    case "nmst_ov"  => new MinSpanTree(sym, true, true)
    case "mst"      => new MinSpanTree(sym, false, false)
    case "mst_ov"   => new MinSpanTree(sym, false, true)
    case "cha"      => new ConvexHullArea(sym, false)
    case "cha_ov"   => new ConvexHullArea(sym, true)
    case "fj"       => new FullJoined(sym, false, false)
    case "fj_pl"    => new FullJoined(sym, true, false)
    case "fj_ov"    => new FullJoined(sym, false, true)
    case "fj_pl_ov" => new FullJoined(sym, true, true)
    case "rfj"      => new RegressionFullJoined(sym, false)
    case "rfj_ov"   => new RegressionFullJoined(sym, true)
    case "rnj"      => new RegressionNearJoined(sym, false)
    case "rnj_ov"   => new RegressionNearJoined(sym, true)
    case "rnjfj"    => new RegressionNearJoinedFullJoined(sym, false)
    case "rnjfj_ov" => new RegressionNearJoinedFullJoined(sym, true)
    case "lig"      => new LengthInGroup(sym, false)
    case "lig_ov"   => new LengthInGroup(sym, true)
    case _          => throw new IllegalArgumentException("unknown scorer: " + sym)
  }

  /**
   * Passes defaultScorerSym as the fallback to toSymbolWithDefault before building the scorer.
   */
  def getScorerFromStr(str: String): Scorer =
    getScorerFromSym(toSymbolWithDefault(str, defaultScorerSym))

  private[this] final class FullJoined(sym: Symbol,
                                       perLinks: Boolean,
                                       useOverlapRatio: Boolean)
    extends Scorer {

    /**
     * Joins the enabled option words and appends the symbol's string form without its first
     * character.
     */
    def toStr = "%s (%s)" format (
      accArr[String] { acc =>
        acc += "FullJoined"
        if (perLinks)       acc += "PerLinks"
        if (useOverlapRatio) acc += "OverlapRatio"
      } mkString " ",
      sym.toString.drop(1))

    /**
     * Each group's score is weighted by its size, so larger groups count more toward the sum.
     */
    def totalScore(cl: Cluster, grpMgr: GroupMgr): Double = {
      var ret = 0.0
      grpMgr.groups foreach { g =>
        ret += score(cl, g) * g.size
      }
      if (useOverlapRatio) ret *= 1.0 - cl.overlapRatio
      ret
    }

    /**
     * Returns the reciprocal of the summed pairwise distances, so tighter groups score higher;
     * e.g. points (0,0), (3,0), (0,4) give 3+4+5 = 12 and a score of 1/12, or 1/4 with perLinks.
     */
    private[this] def score(cl: Cluster, grp: Group): Double = {
      if (grp.size <= 1) return 0.0 // min
      val pts = grp.toElems(cl) map (_.toPtInPatch)
      var acc = 0.0
      var i = 0
      while (i < pts.length - 1) {
        val p = pts(i)
        var j = i + 1
        while (j < pts.length) {
          acc += p.distance(pts(j))
          j += 1
        }
        i += 1
      }
      if (0.0 == acc) 0.0 // min
      else {
        if (perLinks)
          // Divides by the number of unordered pairs; n(n-1) is always even, so the Int division
          // is exact.
          acc /= pts.length * (pts.length - 1) / 2
        1.0 / acc
      }
    }
  }

  private[this] final class ConvexHullArea(sym: Symbol, useOverlapRatio: Boolean) extends Scorer {
    def toStr = "%s (%s)" format (
      accArr[String] { acc =>
        acc += "ConvexHull"
        if (useOverlapRatio) acc += "OverlapRatio"
      } mkString " ",
      sym.toString.drop(1))

    def totalScore(cl: Cluster, grpMgr: GroupMgr): Double = {
      val gs: Array[Array[Point]] = grpMgr.groups map (_.toElems(cl) map (_.toPtInPatch))
      var ret = 0.0
      gs foreach { g =>
        ret += score(g, cl.totalTile) * g.length
      }
      if (useOverlapRatio) ret *= 1.0 - cl.overlapRatio
      ret
    }

    /**
     * Measures spread relative to somArea: one point gives 1/somArea, two give their distance over
     * somArea, more give the convex hull area over somArea; e.g. two points 5 apart with somArea
     * 100 give 0.05.
     */
    private[this] def score(pts: Array[Point], somArea: Int): Double = {
      val size = pts.length
      if (size <= 1) 1.0 / somArea // min
      else if (2 == size) pts(0).distance(pts(1)) / somArea
      else {
        val area = areaPol(getConvexHull(pts))
        area / somArea
      }
    }
  }

  private[this] final class MinSpanTree(sym: Symbol, normalized: Boolean, useOverlapRatio: Boolean)
    extends Scorer {

    import lpx.ijp.lib.cluster.{MinSpanTree => MST}

    def toStr = "%s (%s)" format (
      accArr[String] { acc =>
        acc += "MinSpanTree"
        if (normalized)      acc += "Normalized"
        if (useOverlapRatio) acc += "OverlapRatio"
      } mkString " ",
      sym.toString.drop(1))

    /**
     * Sums 1/(1+MST cost) over deduplicated groups; when normalized, divides by one plus the same
     * score for the whole cluster, then scales by sqrt(totalTile); e.g. a sum of 1.5 and a cluster
     * score of 0.5 give 1.0, times 4 for 16 tiles.
     */
    def totalScore(cl: Cluster, grpMgr: GroupMgr): Double = {
      val gs: Array[Array[Point]] = grpMgr.groups map (_.toElems(cl) map (_.toPtInPatch))
      var ret = 0.0
      gs foreach { g =>
        ret += score(shrink(g))
      }
      if (normalized) {
        val elemsFlat = shrink(cl mapElems (_.toPtInPatch))
        val weight = 1.0 + score(elemsFlat)
        ret /= weight
      }
      if (useOverlapRatio) ret *= 1.0 - cl.overlapRatio
      ret * math.sqrt(cl.totalTile)
    }

    /**
     * Collapses points on the same (x, y) into one, so coincident elements add no zero-length
     * edges; output order follows the set, not the input.
     */
    private[this] def shrink(pts: Seq[Point]): Seq[Point] =
      for ((x, y) <- accSet[(Int, Int)] (acc =>
        pts foreach (p => acc += (p.x -> p.y))
      ).toSeq) yield new Point(x, y)

    private[this] def score(pts: Seq[Point]): Double = {
      // Zero or one distinct point scores 1.0, the value a zero-cost tree would get.
      if (pts.size <= 1) 1.0 // min
      else 1.0 / (1.0 + MST.getCost(MST.mkAdjMat(pts.toArray)))
    }
  }

  private[this] final class RegressionFullJoined(sym: Symbol, useOverlapRatio: Boolean)
    extends Scorer {
    def toStr = "%s (%s)" format (
      accArr[String] { acc =>
        acc += "RegressionFullJoined"
        if (useOverlapRatio) acc += "OverlapRatio"
      } mkString " ",
      sym.toString.drop(1))

    /**
     * Adds all cross-group distances for each pair i < j, weighted by the index gap; e.g. groups 0
     * and 2 whose distances sum to 10 add 20.
     */
    def totalScore(cl: Cluster, grpMgr: GroupMgr): Double = {
      val grps: Array[Array[Point]] = grpMgr.groups map (_.toElems(cl) map (_.toPtInPatch))
      require(grps.length >= 2, "group size must be >= 2")

      var acc = 0.0
      var i = 0
      while (i < grps.length - 1) {
        val gi = grps(i)
        var j = i + 1
        while (j < grps.length) {
          acc += neighborDist(gi, grps(j)) * (j - i)
          j += 1
        }
        i += 1
      }
      if (useOverlapRatio)
        acc *= 1.0 - cl.overlapRatio
      acc
    }

    private[this] def neighborDist(ptsA: Array[Point], ptsB: Array[Point]): Double = {
      var acc = 0.0
      ptsA foreach { pA =>
        ptsB foreach { pB => acc += pA.distance(pB) }
      }
      acc
    }
  }

  private[this] final class RegressionNearJoined(sym: Symbol, useOverlapRatio: Boolean)
    extends Scorer {
    def toStr = "%s (%s)" format (
      accArr[String] { acc =>
        acc += "RegressionNearJoined"
        if (useOverlapRatio) acc += "OverlapRatio"
      } mkString " ",
      sym.toString.drop(1))

    def totalScore(cl: Cluster, grpMgr: GroupMgr): Double = {
      val grps: Array[Array[Point]] = grpMgr.groups map (_.toElems(cl) map (_.toPtInPatch))
      require(grps.length >= 2, "group size must be >= 2")

      var acc = 0.0
      // Visits both (i, j) and (j, i) because nearMean is not symmetric.
      for ((gi, i) <- grps.zipWithIndex; (gj, j) <- grps.zipWithIndex) {
        if (i != j)
          acc += nearMean(gi, gj) * (j - i).abs
      }
      if (useOverlapRatio)
        acc *= 1.0 - cl.overlapRatio
      acc
    }

    /**
     * Sums, over each point of ptsA, its distance to the nearest point of ptsB; an empty ptsB
     * leaves Double.MaxValue for each point.
     */
    private[this] def nearMean(ptsA: Array[Point], ptsB: Array[Point]): Double = {
      var acc = 0.0
      ptsA foreach { pA =>
        var nearDist = Double.MaxValue
        ptsB foreach { pB => nearDist = nearDist min pA.distance(pB) }
        acc += nearDist
      }
      acc
    }
  }

  private[this] final class RegressionNearJoinedFullJoined(sym: Symbol, useOverlapRatio: Boolean)
    extends Scorer {

    /**
     * Inner scorers take no overlap factor, so it is applied once to the product; their symbols
     * only affect their own toStr.
     */
    private[this] val fj = new FullJoined(Symbol("dummy"), false, false)
    private[this] val rnj = new RegressionNearJoined(Symbol("dummy"), false)

    def toStr = "%s (%s)" format (
      accArr[String] { acc =>
        acc += "RegressionNearJoined FullJoined"
        if (useOverlapRatio) acc += "OverlapRatio"
      } mkString " ",
      sym.toString.drop(1))

    def totalScore(cl: Cluster, grpMgr: GroupMgr): Double = {
      // The product needs at least two groups, because rnj requires it.
      var ret = fj.totalScore(cl, grpMgr) * rnj.totalScore(cl, grpMgr)
      if (useOverlapRatio) ret *= 1.0 - cl.overlapRatio
      ret
    }
  }

  private[this] final class LengthInGroup(sym: Symbol, useOverlapRatio: Boolean) extends Scorer {
    def toStr = "%s (%s)" format (
      accArr[String] { acc =>
        acc += "OrderInGroup"
        if (useOverlapRatio) acc += "OverlapRatio"
      } mkString " ",
      sym.toString.drop(1))

    /**
     * Sums, for each group, the reciprocal of the path length through its points in stored order.
     */
    def totalScore(cl: Cluster, grpMgr: GroupMgr): Double = {
      val grps: Array[Array[Point]] = grpMgr.groups map (_.toElems(cl) map (_.toPtInPatch))

      var ret = 0.0
      grps foreach { g =>
        ret += length(g)
      }
      if (useOverlapRatio) ret *= 1.0 - cl.overlapRatio
      ret
    }

    /**
     * Walks consecutive points; e.g. (0,0), (3,4), (3,10) give 5+6 = 11 and 1/11, while a single
     * point or zero length gives 0.
     */
    private[this] def length(pts: Array[Point]): Double = {
      var acc = 0.0
      var i = 0
      while (i < pts.length - 1) {
        acc += pts(i).distance(pts(i + 1))
        i += 1
      }
      if (acc == 0.0) 0.0 else 1.0 / acc
    }
  }
}
