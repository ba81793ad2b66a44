/*
 * Inner node that sends a vector left when its value at attrIdx is below splitVal and right
 * otherwise, the same rule the builder used to partition samples; path collection records it and
 * descends with one level less.
 */
package lpx.ijp.lib.cluster

import scala.collection.mutable.ArrayBuffer

final class OrthoForestBranch(
    attrIdx: Int,
    splitVal: Float,
    childLeft: OrthoForestNode,
    childRight: OrthoForestNode
    ) extends OrthoForestNode {
  private def getChild( v: Array[ Float ] ) = {
    if ( v( attrIdx ) < splitVal ) childLeft else childRight
  }
  override def findBmu( v: Array[ Float ] ) = getChild( v ).findBmu( v )
  override def storeMatchedNodesTo( v: Array[ Float ], maxLevel: Int, acc: ArrayBuffer[ OrthoForestNode ] ) {
    if ( maxLevel > 0 ) {
      acc += this
      getChild( v ).storeMatchedNodesTo( v, maxLevel - 1, acc )
    }
  }
}
