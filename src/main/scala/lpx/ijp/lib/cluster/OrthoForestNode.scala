/*
 * Common interface of branches and leaves: best-leaf lookup and root-to-leaf path collection.
 */
package lpx.ijp.lib.cluster

import scala.collection.mutable.ArrayBuffer

trait OrthoForestNode {
  def findBmu( v: Array[ Float ] ): OrthoForestLeaf
  def storeMatchedNodesTo( v: Array[ Float ], maxLevel: Int, acc: ArrayBuffer[ OrthoForestNode ] ): Unit
}
