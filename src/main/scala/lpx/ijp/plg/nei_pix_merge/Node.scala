/*
 * Base of the cluster tree, giving size-weighted means, squared Euclidean distances and exact
 * equality between node vectors.
 */
package lpx.ijp.plg.nei_pix_merge

import scala.collection.mutable

abstract class Node(val vector: Array[Float]) {

  def getNumNodes: Int

  def getNumLeafs: Int

  def getLocs: Array[Loc]

  def saveStrTo(acc: mutable.ArrayBuffer[String]): Unit

  /**
   * Weights by pixel count: three pixels at 0 and one at 4 give 1.
   */
  final def mean(that: Node): Array[Float] = {
    val thisSize = this.getLocs.size
    val thatSize = that.getLocs.size
    val totalSize = thisSize + thatSize
    this.vector.zip(that.vector).map {
      case (vThis, vThat) =>
        (thisSize * vThis + thatSize * vThat) / totalSize
    }
  }

  private[this] def diff(that: Node) =
    vector.zip(that.vector).map { case (vThis, vThat) => vThis - vThat }

  final def distSq(that: Node) =
    diff(that).view.foldLeft(0.0f) { (acc, x) => acc + x * x }

  /**
   * Used to join adjacent pixels with identical values into one starting leaf.
   */
  final def isSameVector(that: Node) = this.vector.sameElements(that.vector)

}
