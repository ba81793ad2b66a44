/*
 * Sets the contract for cluster generators: each subclass builds a cluster from the selected
 * features, and generate passes that cluster through the filler's fillEmptySlots.
 */
package lpx.ijp.lib.carta

trait ClusterGenerator {
	def name: String
	protected def generateWithOutFilling(ft: FeatureFile, clTemplate: Cluster, ftSelector: Array[Boolean]): Cluster
	def generate(ft: FeatureFile, clTemplate: Cluster, ftSelector: Array[Boolean], clFiller: ClusterFiller): Cluster = {
		clFiller.fillEmptySlots(generateWithOutFilling(ft, clTemplate, ftSelector))
	}
}
