/*
 * Wraps a root with its leaves in id order; matched nodes come back root first, and each leaf
 * becomes one row holding its prototype followed by the tree index.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util.accArr

final class OrthoForestTree(
    root: OrthoForestNode,
    val leaves: Array[ OrthoForestLeaf ] ) {
  def numLeaves = leaves.length
  def getLeaf( id: Int ) = leaves( id )
  def findBmu( v: Array[ Float ] ) = root.findBmu( v )
  def getMatchedNodes( v: Array[ Float ], maxLevel: Int = Int.MaxValue ) = {
    accArr[ OrthoForestNode ]{ root.storeMatchedNodesTo( v, maxLevel, _ ) }
  }
  def toArffValLines( treeIdx: Int ) = {
    leaves.map{ leaf => leaf.prototype ++ Array( treeIdx.toFloat ) }
  }
}
