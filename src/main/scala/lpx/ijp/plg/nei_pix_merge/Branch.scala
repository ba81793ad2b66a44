/*
 * Internal cluster-tree node joining two subtrees at their merge distance; it caches both
 * children's pixel locations and serializes after them as a B line.
 */
package lpx.ijp.plg.nei_pix_merge

import scala.collection.mutable

final case class Branch(
  vect: Array[Float], distSq: Float, left: Node, right: Node)
  extends Node(vect) {

  private[this] val locs = left.getLocs ++ right.getLocs

  def getNumNodes = 1 + left.getNumNodes + right.getNumNodes

  def getNumLeafs = left.getNumLeafs + right.getNumLeafs

  def getLocs = locs

  def saveStrTo(acc: mutable.ArrayBuffer[String]): Unit = {
    left.saveStrTo(acc)
    right.saveStrTo(acc)
    acc += "B %s\n".format(distSq)
  }

}
