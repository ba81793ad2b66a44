package lpx.ijp.plg.nei_pix_merge

import scala.collection.mutable

import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor
import java.util.Comparator
import java.util.PriorityQueue
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.UtilImg

/**
 * <p>
 * Suppose pixels in an image have vector values.
 * Successively merge pixels with closest vectors, until one cluster is left.
 * Only neighbor pixels are considered for initial merge,
 * however, clusters that can merge are treated as neighbor for later on considerations.
 * The creation of clusters forms a binary tree.
 * </p>
 *
 */
abstract class MergeVectsInXyBase(numClusterDraw: Int) extends ProcNotShow {

  /**
   * Two adjacent pixel positions and the nodes they had when the entry was made; a later merge can
   * leave these nodes outdated.
   */
  final class NeiDistSq(
    val x1: Int, val y1: Int, val x2: Int, val y2: Int,
    val node1: Node, val node2: Node) {

    /**
     * Recomputed on every call, so a node's vector must not change while its entry sits in the
     * queue, or the heap order breaks.
     */
    def distSq = node1.distSq(node2)

  }

  /**
   * Ascending distance, so poll returns the closest pair first.
   */
  private object Cmp extends Comparator[NeiDistSq] {
    def compare(a: NeiDistSq, b: NeiDistSq) = {
      val diff = a.distSq - b.distSq
      if (diff > 0.0f)
        1
      else if (diff < 0.0f)
        -1
      else
        0
    }
  }

  def aggregate(ips: Array[ImageProcessor]): TreeXy

  def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit =
    postProc(procStkTo(ist), imp, lpl)

  private def procStkTo(ist: ImageStack) = aggregate(UtilImg.ist2ips(ist))

  private def postProc(tree: TreeXy, imp: ImagePlus, lpl: LpxPlugIn): Unit =
    show(new TreeCut(tree, numClusterDraw).mkIst(),
      imp, lpl, "npm", Common.ImpProp, tree.saveStr)

  /**
   * One leaf per pixel first, then each 4-connected region of identical vectors is replaced by one
   * shared Leaf.
   */
  final def mkLeafs(ips: Array[ImageProcessor]) = {
    val (numX, numY, _) = UtilImg.dim(ips)
    val nodes: Array[Array[Node]] = Array.ofDim(numY, numX)
    for {
      y <- 0 until numY
      nodesY = nodes(y)
      x <- 0 until numX
    } nodesY(x) = new Leaf(ips.map(_.getf(x, y)), Array(Loc(x, y)))
    // update nodes with merged leafs
    // DFS-Visit
    val arrChk: Array[Array[Boolean]] = Array.ofDim(numY, numX)
    val accLoc = new mutable.ArrayBuffer[Loc]
    // An explicit stack avoids deep recursion on large uniform regions.
    val que = new mutable.ArrayStack[(Int, Int)]
    for {
      y <- 0 until numY
      nodesY = nodes(y)
      arrChkY = arrChk(y)
      x <- 0 until numX
    } if (!arrChkY(x)) {
      accLoc.clear()
      val seedNode = nodesY(x) // Note: it is Leaf
      que.push((x, y))
      while (!que.isEmpty) {
        val (x, y) = que.pop()
        // Neighbours are pushed without a bounds check, so the check is made here.
        if (x >= 0 && x < numX && y >= 0 && y < numY &&
          !arrChk(y)(x)) {
          val node = nodes(y)(x) // Note: it is Leaf
          if (node.isSameVector(seedNode)) {
            arrChk(y)(x) = true // Note: only update when Leaf
            accLoc ++= node.getLocs
            que.push((x - 1, y))
            que.push((x, y - 1))
            que.push((x + 1, y))
            que.push((x, y + 1))
          }
        }
      }
      if (!accLoc.isEmpty) {
        val newLeaf = new Leaf(seedNode.vector, accLoc.toArray)
        // All region pixels now share one Leaf, so pairs inside the region compare equal and are
        // never queued.
        accLoc.foreach { case Loc(x, y) => nodes(y)(x) = newLeaf }
      }
    }
    nodes
  }

  /**
   * ndTbl(y)(x)(0) holds the entry to the right neighbour and (1) the one below; null marks a
   * border or a pair inside one node.
   */
  def mkNdTblAndQue(numX: Int, numY: Int, nodes: Array[Array[Node]]) = {
    val ndTbl: Array[Array[Array[NeiDistSq]]] = Array.ofDim(numY, numX, 2)
    // The size only sets initial capacity and the queue grows, but a zero-pixel image makes it
    // throw.
    val que = new PriorityQueue[NeiDistSq](numX * numY, Cmp)
    def register(x: Int, y: Int, dx: Int, dy: Int): Unit = {
      val n1 = nodes(y)(x)
      val n2 = nodes(y + dy)(x + dx)
      val nd =
        if (n1 == n2)
          null
        else {
          val created = new NeiDistSq(x, y, x + dx, y + dy, n1, n2)
          que.add(created)
          created
        }
      if (dx == 1 && dy == 0)
        ndTbl(y)(x)(0) = nd
      if (dx == 0 && dy == 1)
        ndTbl(y)(x)(1) = nd
    } // register
    // Each adjacent pair is registered once. The last column only looks down, the last row only
    // right, and the bottom-right pixel has no entry.
    for (y <- 0 until numY - 1) {
      for (x <- 0 until numX - 1) {
        register(x, y, 1, 0)
        register(x, y, 0, 1)
      }
      // special handling for x == numX - 1
      register(numX - 1, y, 0, 1)
    }
    // special handling for y == numY - 1
    for (x <- 0 until numX - 1)
      register(x, numY - 1, 1, 0)
    // return
    (ndTbl, que)
  }

}
