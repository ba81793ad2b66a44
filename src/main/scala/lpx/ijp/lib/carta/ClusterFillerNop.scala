/*
 * Filler that leaves the cluster unchanged, for disabling slot filling.
 */
package lpx.ijp.lib.carta

object ClusterFillerNop extends ClusterFiller {
  override def name = "nop"

  override def fillEmptySlots(cluster: Cluster): Cluster = cluster
}
