/*
 * Holds trees built over the same data and combines their answers per input vector: each tree
 * routes the vector to one best matching leaf, and those leaf prototypes are averaged. The average
 * is taken per vector for the reconstruction error, or per distinct combination of leaves for the
 * empirical prototypes. Only the first nDim components of a vector are read, so a trailing label
 * column in the data is ignored. toArff flattens every leaf prototype of every tree into rows
 * tagged with their tree index.
 */
package lpx.ijp.lib.cluster

import scala.math.sqrt
import lpx.ijp.lib.Util
import lpx.ijp.lib.supl.Attr
import lpx.ijp.lib.supl.AttrNominal
import lpx.ijp.lib.supl.AttrNumeric
import lpx.ijp.lib.supl.Arff

final class OrthoForest(
  trees: Array[OrthoForestTree],
  nDim: Int) {
  val numTrees = trees.length
  def numLeavesArr = trees.map { _.numLeaves }
  def findBmuArr(v: Array[Float]) = trees.map { _.findBmu(v) }
  def getMatchedNodesArr(v: Array[Float], maxLevel: Int = Int.MaxValue) =
    trees.map { _.getMatchedNodes(v, maxLevel) }

  private def getNearPrototypes(v: Array[Float]) = findBmuArr(v).map { _.prototype }

  // mean of the prototypes of the best matching leaves of all trees
  private def getAvgOfNearPrototypes(v: Array[Float]) = {
    val ps = getNearPrototypes(v)
    val acc = Array.ofDim[Float](nDim)
    for (p <- ps)
      for (i <- 0 until nDim)
        acc(i) += p(i)
    // Divides by the number of trees, since exactly one prototype per tree is summed.
    val factor = 1.0f / ps.length
    for (i <- 0 until nDim)
      acc(i) *= factor
    acc
  }

  // mean euclidean distance between each data vector and its averaged near prototype
  def getMeanErr(arff: Arff) = {
    var acc = 0.0
    for (v <- arff.valLines) {
      val anp = getAvgOfNearPrototypes(v)
      var sq = 0.0
      for (i <- 0 until nDim) {
        val diff = v(i) - anp(i)
        sq += diff * diff
      }
      acc += sqrt(sq)
    }
    acc / arff.valLines.length
  }

  def getAllPrototypes = trees.flatMap { tree => tree.leaves.map { leaf => leaf.prototype } }

  // one averaged prototype per distinct combination of best matching leaves found in the data
  def getEmpiricalPrototypes(arff: Arff) = {
    val factor = 1.0f / trees.length
    // Each vector's leaf ids, one per tree in tree order, become a key such as "3 0". The set
    // drops duplicates, so vectors reaching the same leaves yield one prototype and the result is
    // never longer than the data.
    arff.valLines.map { v => findBmuArr(v).map { _.id }.mkString(" ") }.toSet[String].map { s =>
      val ids = s.split(" ").map { _.toInt }
      val vector = Array.ofDim[Float](nDim)
      for ((tree, id) <- trees zip ids) {
        val p = tree.getLeaf(id).prototype
        for (j <- 0 until nDim)
          vector(j) += p(j)
      }
      for (j <- 0 until nDim)
        vector(j) *= factor
      vector
    }.toArray
  }

  def toArff = {
    val attrs = Util.accArr[Attr] { acc =>
      for (i <- 0 until nDim)
        acc += new AttrNumeric("dim" + i)
      val strs = Util.accArr[String] { strs =>
        for ((_, i) <- trees.zipWithIndex)
          strs += "tree" + i
      }
      acc += new AttrNominal("label", strs)
    }
    val valLines = Util.accArr[Array[Float]] { acc =>
      for ((tree, i) <- trees.zipWithIndex)
        acc ++= tree.toArffValLines(i)
    }
    new Arff("OrthoForest", attrs, valLines)
  }
}
