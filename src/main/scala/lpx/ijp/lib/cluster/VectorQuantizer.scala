/*
 * Parses a text spec into a vector quantizer and holds the adapters that expose each clustering
 * algorithm through one call, getPrototypeVectors. parseStr selects an adapter by the spec's first
 * token and passes the remaining tokens to that algorithm's own argument parser. Each adapter
 * takes rows of floats, runs its algorithm, and returns the prototype rows. Forest, tree and map
 * learners consume an Arff, so their adapters first wrap the plain vectors as a one-class Arff.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.supl.{ Scaler, Arff, DecForestBuilderParam, DecForestCommon }

object VectorQuantizer {
  /**
   * Spaces, tabs and tildes all separate tokens, so "ward~0.1" and "ward 0.1" parse the same way.
   */
  def parseStr(s: String): VectorQuantizerBase = parseStrs(s split "[ \t~]+")
  private def parseStrs(flds: Array[String]): VectorQuantizerBase = {
    // The rest is rejoined with single spaces, so each algorithm's parseArg gets a normalised,
    // space-separated string.
    val arg = flds.drop(1).mkString(" ")
    // An unknown first token, including an empty spec, falls through every case and throws a
    // MatchError.
    flds(0) match {
      // "k" is not a single k-means run: KmeansUtil's parsed argument goes to the optimizer, which
      // keeps whichever candidate gives the lowest mean error.
      case "k" => new VectorQuantizerBogoOptimizer(KmeansUtil parseArg arg)
      case "blsom" => new BlSomBased(BlSomUtil parseArg arg)
      case "etree" => new EtreeBased(EvolvTreeUtil parseArg arg)
      case "meanShift" => new MeanShiftBased(MeanShiftUtil parseArg arg)
      case "discrMeanShift" => new DiscrMeanShiftBased(DiscrMeanShiftUtil parseArg arg)
      case "decForest" => new DecForestBased(DecForestCommon.parseArgToParamClass(arg))
      case "orthoForest" => new OrthoForestBased(OrthoForestUtil parseArg arg)
      case "ward" =>
        // Ward takes exactly one value, so "ward 0.05" passes and "ward" or "ward 5 6" fail the
        // assertion.
        assert(flds.length == 2, "invalid argument number for VectorQuantizer: " + flds.mkString(" "))
        new WardBased(flds(1).toDouble)
    }
  }

  /**
   * Usage text that lists each first token with its arguments, built from each algorithm's own arg
   * string.
   */
  val arg =
    "k <type:k|x|bisect|random> <k:NUM|RATIO|-NUM> <iter:-|NUM>\n" +
      "blsom %s\n".format(BlSomUtil.arg) +
      "etree %s\n".format(EvolvTreeUtil.arg) +
      "meanShift %s\n".format(MeanShiftUtil.arg) +
      "discrMeanShift %s\n".format(DiscrMeanShiftUtil.arg) +
      "decForest %s\n".format(DecForestCommon.arg) +
      "orthoForest %s\n".format(OrthoForestUtil.arg) +
      "ward <numClusters:NUM|RATIO|-NUM>"
  private[cluster] final class KmeansBased(numClustersFactor: Double, rnd: RngBase) extends VectorQuantizerBase {
    def getPrototypeVectors(vectors: Array[Array[Float]]) =
      // The algorithm returns a tuple, and only its second element, the centroids, is used as the
      // prototypes.
      Kmeans.proc(vectors, numClustersFactor, rnd)._2
  }
  private[cluster] final class XmeansBased(numClustersFactor: Double, rnd: RngBase) extends VectorQuantizerBase {
    def getPrototypeVectors(vectors: Array[Array[Float]]) =
      new Xmeans(vectors, rnd).proc(2, numClustersFactor, true)._2
  }
  private[cluster] final class BisectMeansBased(numClustersFactor: Double, rnd: RngBase) extends VectorQuantizerBase {
    def getPrototypeVectors(vectors: Array[Array[Float]]) =
      new BisectKmeans(vectors, rnd).proc(numClustersFactor)._2
  }
  private[cluster] final class RandomBased(numClustersFactor: Double, rnd: RngBase) extends VectorQuantizerBase {
    def getPrototypeVectors(vectors: Array[Array[Float]]) =
      // The dimension comes from the first row, so an empty vectors array throws here.
      Kmeans.getRandomCentroids(vectors, numClustersFactor, vectors(0).size, rnd)
  }
  private final class EtreeBased(etParm: EvolvTreeParams) extends VectorQuantizerBase {
    def getPrototypeVectors(vectors: Array[Array[Float]]) =
      etParm.mkTree(Arff.vectors2oneClassArff(vectors)).getPrototypes
  }
  private final class MeanShiftBased(cb: Array[Array[Float]] => MeanShift) extends VectorQuantizerBase {
    def getPrototypeVectors(vectors: Array[Array[Float]]) = cb(vectors).getPrototypeVectors
  }
  private final class DiscrMeanShiftBased(cb: Array[Array[Float]] => DiscrMeanShift) extends VectorQuantizerBase {
    def getPrototypeVectors(vectors: Array[Array[Float]]) = cb(vectors).getPrototypeVectors
  }
  private final class DecForestBased(param: DecForestBuilderParam) extends VectorQuantizerBase {
    def getPrototypeVectors(vectors: Array[Array[Float]]) = {
      val srcArff = Arff.vectors2oneClassArff(vectors)
      // Random points are added to the single class so the forest has something to split against.
      val srcArffPlusNeg = srcArff.addRandomDataToSingleClass()
      // The prototype dimension comes from vectors(0).size, which excludes any class column the
      // Arff conversion adds.
      val forest = param.build(srcArffPlusNeg).assignPrototypeToNodes(srcArffPlusNeg.valLines, vectors(0).size, true)
      // Prototypes are computed from the original vectors, not from the data with the added random
      // rows.
      forest.getEmpiricalPrototypes(vectors)
    }
  }
  private final class OrthoForestBased(params: OrthoForestParams) extends VectorQuantizerBase {
    def getPrototypeVectors(vectors: Array[Array[Float]]) = {
      val srcArff = Arff.vectors2oneClassArff(vectors)
      params.mkForest(srcArff).getEmpiricalPrototypes(srcArff)
    }
  }
  private final class WardBased(numClustersGiven: Double) extends VectorQuantizerBase {
    def getPrototypeVectors(vectors: Array[Array[Float]]) = {
      // calcK turns the given number or ratio into a cluster count for this input.
      val numClusters = Kmeans.calcK(numClustersGiven, vectors)
      // Each tree's mean vector becomes one prototype.
      Ward.getMultipleTrees(vectors, numClusters, None, false).map(_.getMeanVector)
    }
  }
  final class BlSomBased(learner: Arff => (Scaler, BlSom)) extends VectorQuantizerBase {
    def getPrototypeVectors(vectors: Array[Array[Float]]) =
      // The learner returns a scaler and a map, and only the map's prototypes are used.
      learner(Arff.vectors2oneClassArff(vectors))._2.getPrototypes
  }
}
