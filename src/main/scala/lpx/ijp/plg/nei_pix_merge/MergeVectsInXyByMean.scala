/*
 * Builds the cluster tree by repeatedly merging the closest adjacent pair of clusters into one
 * with the size-weighted mean vector. After each merge every covered pixel points at the new
 * branch, and the pair entries touching it are rewritten so internal pairs vanish and the rest
 * measure against it. Merging stops when the queue empties.
 */
package lpx.ijp.plg.nei_pix_merge

import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg

/**
 * <p>
 * Merge using Mean-Heuristic.
 * </p>
 *
 */
final class MergeVectsInXyByMean(numClusterDraw: Int) extends MergeVectsInXyBase(numClusterDraw) {

  def aggregate(ips: Array[ImageProcessor]) = {
    val (numX, numY) = UtilImg.dim(ips(0))
    val nodes = mkLeafs(ips)
    val (ndTbl, que) = mkNdTblAndQue(numX, numY, nodes)
    // repeat merge nearest neighbor
    var merge = que.poll()
    while (merge != null) {
      val n1 = merge.node1
      val n2 = merge.node2
      // Example: a three-pixel cluster with value 0 and a one-pixel cluster with value 4 merge to
      // (3*0+1*4)/4 = 1.
      val newBranch = Branch(n1.mean(n2), merge.distSq, n1, n2)
      val locs = newBranch.getLocs
      locs.foreach { case Loc(x, y) => nodes(y)(x) = newBranch }
      // remove all *from* and *to* "new branch.locs", and register all *from*
      // later after all *to* removed
      // to := new branch with neighbor
      locs.foreach {
        case Loc(x, y) =>
          val nds = ndTbl(y)(x)
          // Entries stored at this pixel, right (0) and down (1): one now inside the branch is
          // cleared, otherwise it is re-queued with the branch first.
          def updateTo(dx: Int, dy: Int, dir: Int): Unit = {
            val nd = nds(dir)
            if (nd != null) {
              val x1 = x + dx
              val y1 = y + dy
              que.remove(nd)
              val node = nodes(y1)(x1)
              if (node == newBranch)
                nds(dir) = null
              else {
                val newNd = new NeiDistSq(x, y, x1, y1, newBranch, nd.node2)
                nds(dir) = newNd
                que.add(newNd)
                ()
              }
            }
          }
          updateTo(1, 0, 0)
          updateTo(0, 1, 1)
      }
      // from := neighbor with new branch
      locs.foreach {
        case Loc(x, y) =>
          def updateFrom(dx: Int, dy: Int, dir: Int): Unit = {
            val x1 = x + dx
            val y1 = y + dy
            val nds = ndTbl(y1)(x1)
            val nd = nds(dir)
            if (nd != null) {
              que.remove(nd)
              val newNd = new NeiDistSq(x1, y1, x, y, nd.node1, newBranch)
              nds(dir) = newNd
              que.add(newNd)
              ()
            }
          }
          // Entries stored at the left and upper neighbors; those inside the branch were cleared
          // above and are skipped.
          if (x > 0)
            updateFrom(-1, 0, 0)
          if (y > 0)
            updateFrom(0, -1, 1)
      }
      merge = que.poll()
    }
    // result
    new TreeXy(nodes(0)(0), numX, numY)
  }

}
