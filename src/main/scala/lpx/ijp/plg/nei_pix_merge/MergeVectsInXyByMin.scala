/*
 * Builds the cluster tree by single linkage: neighbor pairs keep their original leaf distances and
 * are taken in increasing order, joining whatever clusters cover their pixels now.
 */
package lpx.ijp.plg.nei_pix_merge

import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg

/**
 * <p>
 * Merge using Min-Heuristic.
 * </p>
 *
 */
final class MergeVectsInXyByMin(numClusterDraw: Int) extends MergeVectsInXyBase(numClusterDraw) {

  def aggregate(ips: Array[ImageProcessor]) = {
    val (numX, numY) = UtilImg.dim(ips(0))
    val nodes = mkLeafs(ips)
    val (ndTbl, que) = mkNdTblAndQue(numX, numY, nodes)
    // repeat merge nearest neighbor
    var merge = que.poll()
    while (merge != null) {
      val x1 = merge.x1
      val y1 = merge.y1
      val x2 = merge.x2
      val y2 = merge.y2
      // it is necessary to recheck
      val curNode1 = nodes(y1)(x1)
      val curNode2 = nodes(y2)(x2)
      // Pairs whose pixels already share a cluster are skipped, so each join lowers the count by
      // one.
      if (curNode1 != curNode2) {
        val newBranch = Branch(null, merge.distSq, curNode1, curNode2)
        newBranch.getLocs.foreach { case Loc(x, y) => nodes(y)(x) = newBranch }
      }
      merge = que.poll()
    }
    // result
    new TreeXy(nodes(0)(0), numX, numY)
  }

}
