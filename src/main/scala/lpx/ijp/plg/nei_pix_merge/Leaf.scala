/*
 * Cluster-tree leaf for a region of pixel locations; serializes as an L line of x y pairs.
 */
package lpx.ijp.plg.nei_pix_merge

import scala.collection.mutable

final case class Leaf(vect: Array[Float], locs: Array[Loc]) extends Node(vect) {

  def getNumNodes = 1

  def getNumLeafs = 1

  def getLocs = locs

  def saveStrTo(acc: mutable.ArrayBuffer[String]): Unit = {
    acc += "L %s\n".format(locs.map(_.toStr).mkString("  "))
  }

}
