/*
 * Terminal node holding a prototype and an id equal to its index in its tree's leaf array; it is
 * its own best match.
 */
package lpx.ijp.lib.cluster

import scala.collection.mutable.ArrayBuffer

class OrthoForestLeaf(
    val prototype: Array[ Float ],
    val id: Int
    ) extends OrthoForestNode {
  override def findBmu( v: Array[ Float ] ) = this
  override def storeMatchedNodesTo( v: Array[ Float ], maxLevel: Int, acc: ArrayBuffer[ OrthoForestNode ] ) {
    if ( maxLevel > 0 ) acc += this
  }
}
