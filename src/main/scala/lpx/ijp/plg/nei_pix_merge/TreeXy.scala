/*
 * Holds a cluster tree with its image size, cuts it into a given number of clusters and writes it
 * as text. A cut starts from the root and keeps splitting the branch of largest merge distance;
 * mkLabelIp paints each cluster with its list index. The text is a header, the size, then nodes in
 * postorder.
 */
package lpx.ijp.plg.nei_pix_merge

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Util

final class TreeXy(root: Node, val numX: Int, val numY: Int) {

  val numLeaf = root.getNumLeafs

  def mkLabelIp(numCluster: Int): ImageProcessor =
    ImgF.mkRet(numX, numY) { ipDst =>
      val nodes = getNodes(numCluster)
      // fill ip
      for ((node, i) <- nodes.zipWithIndex) {
        node.getLocs.foreach { case Loc(x, y) => ipDst.setf(x, y, i) }
      }
    }

  def getNodes(numCluster: Int) = Util.accArr[Node] { nodes =>
    require(numCluster > 0 && numCluster <= numX * numY,
      "invalid argument: numCluster")
    def findMaxDistBranch = {
      var maxDistSq = Float.MinValue
      var maxDistBr = Option.empty[Branch]
      nodes.foreach {
        case node: Branch =>
          if (node.distSq > maxDistSq) {
            maxDistSq = node.distSq
            maxDistBr = Some(node)
          }
        case _ =>
      }
      maxDistBr
    }
    // initial
    nodes += root
    // iterate
    while (nodes.size < numCluster) {
      val maxDistBr = findMaxDistBranch
      // Fails when numCluster exceeds the leaf count, as only leaves remain.
      require(!maxDistBr.isEmpty, "maxDistBr is empty.")
      nodes -= maxDistBr.get
      nodes += maxDistBr.get.left
      nodes += maxDistBr.get.right
    }
  }

  def saveStr = Util.accArr[String] { acc =>
    acc += "#TreeXy\n"
    acc += "%s %s\n".format(numX, numY)
    root.saveStrTo(acc)
  }.mkString

}
