/*
 * Defines the contract for strategies that fill empty grid slots of a Cluster, plus helpers that
 * scan the somSize grid for empty or stacked slots.
 */
package lpx.ijp.lib.carta

trait ClusterFiller {
  import ClusterFiller._
  def name: String

  def fillEmptySlots(cluster: Cluster): Cluster

  private def getSlotsByCallback(cluster: Cluster)(callback: Callback): Slots = {
    val (x_size, y_size) = cluster.somSize
    (for (y <- (0 until y_size); x <- (0 until x_size) if callback(cluster.getElemsFromXAndY(x, y))) yield (x, y))
    .toArray
  }

  protected final def getEmptySlots(cluster: Cluster): Slots = getSlotsByCallback(cluster) {_.isEmpty}

  /**
   * Stacked means two or more elements share one slot.
   */
  protected final def getStackedSlots(cluster: Cluster): Slots = getSlotsByCallback(cluster) {_.size >= 2}
}

object ClusterFiller {
  type Slot = (Int, Int)
  type Slots = Array[Slot]

  type Callback = Array[ClusterElem] => Boolean
}
