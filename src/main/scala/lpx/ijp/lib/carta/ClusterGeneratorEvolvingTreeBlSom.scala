/*
 * Clusters in two stages. First it grows an evolving tree over the selected normalized vectors,
 * then it trains a batch SOM only on the tree's prototype vectors. Each feature element then gets
 * grid coordinates in one of two ways, chosen by somGlobalBmu: from its own best-matching unit on
 * the SOM, or through the tree leaf it falls into.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.cluster.{EvolvTreeUtil, BlSomUtil, BlSom}
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.Util

final class ClusterGeneratorEvolvingTreeBlSom(iter1: Int, iter2: Int, somGlobalBmu: Boolean) extends ClusterGenerator {
	private val etParam = EvolvTreeUtil.parseArg("N - - - - - f - - - - - -")
	def name = "etbs@%s@%s@%s".format(iter1, iter2, if (somGlobalBmu) 'T' else 'F')
	protected def generateWithOutFilling(ft: FeatureFile, clTemplate: Cluster, ftSelector: Array[Boolean]): Cluster = {
		val subspaceVectors = BlSomUtil.applySelector(ft.normalizedVectors, ftSelector)
		val arff = Arff.vectors2oneClassArff(subspaceVectors)
		val tree = etParam.mkTree(arff)
		val prototypeVectors = tree.getPrototypes
		val (somX, somY) = clTemplate.somSize
		val somHdl = new BlSom(prototypeVectors(0).length, somX, somY)
		somHdl.init(prototypeVectors)
		somHdl.train(prototypeVectors, (somX+somY)/2.0f, iter1)
		// Global mode finishes training without collecting BMUs, then searches the SOM with each
		// original vector rather than with its prototype.
		if (somGlobalBmu) { // train and get global bmu
			somHdl.train(prototypeVectors, math.max(3.0f, (somX+somY)/4.0f), iter2)
			clTemplate.updateByFeatureFile(ft) { elemTemplates =>
				Util.accArr[ClusterElem] { acc =>
					for ((elem, idx) <- elemTemplates.zipWithIndex) {
						val bmu = somHdl.findBmu(subspaceVectors(idx))
						acc += elem.updateSomXy(bmu._1, bmu._2)
					}
				}
			}
		} else { // train and get bmu in evolving tree and transfer it to global bmu
			val leaf2idx = tree.mkDictLeafToIdx
			val (bmuX, bmuY) = somHdl.idx2xy(somHdl.trainAndGetBmus(prototypeVectors, math.max(3.0f, (somX+somY)/4.0f), iter2))
			clTemplate.updateByFeatureFile(ft) { elemTemplates =>
				Util.accArr[ClusterElem] { acc =>
					for ((elem, idx) <- elemTemplates.zipWithIndex) {
						// The vector's winning leaf maps to its prototype index, and the element
						// takes that prototype's SOM coordinates, so all elements in one leaf
						// share a unit.
						val idxInPrototypeVectors = leaf2idx(tree.findBmu(subspaceVectors(idx), false)) // get bmu in evolving tree
						acc += elem.updateSomXy(bmuX(idxInPrototypeVectors), bmuY(idxInPrototypeVectors))
					}
				}
			}
		}
	}
}
