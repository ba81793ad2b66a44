/*
 * Places each feature vector on a batch-learning SOM grid. It keeps only the selected columns of
 * the normalized vectors and sizes the map from the cluster template. It then trains in two phases
 * and writes each element's best-matching unit coordinates into the updated template.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.cluster.{BlSomUtil, BlSom}
import lpx.ijp.lib.Util

final class ClusterGeneratorBlSom(iter1: Int, iter2: Int) extends ClusterGenerator {
	def name = "blsom@%s@%s".format(iter1, iter2)
	protected def generateWithOutFilling(ft: FeatureFile, clTemplate: Cluster, ftSelector: Array[Boolean]): Cluster = {
		trainAndMkCluster(ft, clTemplate, ftSelector)._2
	}

	private[carta] def trainAndMkCluster(ft: FeatureFile, clTemplate: Cluster, ftSelector: Array[Boolean]): (BlSom, Cluster) = {
		require(ft.length > 0, "feature empty")
		val subspaceVectors = BlSomUtil.applySelector(ft.normalizedVectors, ftSelector)
		val (somX, somY) = clTemplate.somSize
		val somHdl = new BlSom(subspaceVectors(0).length, somX, somY)
		somHdl.init(subspaceVectors)
		// The first phase gets (somX+somY)/2 and the BMU phase gets max(3, (somX+somY)/4). For a
		// 10x6 map that is 8.0 then 4.0; for 4x4 it is 4.0 then 3.0.
		somHdl.train(subspaceVectors, (somX+somY)/2.0f, iter1)
		val (bmuX, bmuY) = somHdl.idx2xy(somHdl.trainAndGetBmus(subspaceVectors, math.max(3.0f, (somX+somY)/4.0f), iter2))
		// create result
		val clusterResult = clTemplate.updateByFeatureFile(ft) { elemTemplates =>
			Util.accArr[ClusterElem] { acc =>
				for ((elem, idx) <- elemTemplates.zipWithIndex) {
					// Element idx takes the unit found for feature vector idx, so template
					// elements and vectors must be in the same order.
					acc += elem.updateSomXy(bmuX(idx), bmuY(idx))
				}
			}
		}
		(somHdl, clusterResult)
	}
}
