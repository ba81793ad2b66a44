/*
 * Shared population logic for CART builders: leaf creation (mean or majority label), the test for
 * stopping a split, and label-probability and entropy helpers. Implementers supply the data arrays
 * and dimensions. Populations are arrays of sample indices into valLines and responseVars.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.supl.DecTree.Leaf
import lpx.ijp.lib.supl.DecTree.Node
import lpx.ijp.lib.supl.CartUtil.log2

trait CartBuilderBase {
  val isRegression: Boolean
  val valLines: Array[Array[Float]]
  val responseVars: Array[Float]
  val responseVarsInt: Array[Int]
  val numDim: Int
  val numLabel: Int
  /** Create leaf from given population. */
  protected[supl] final def createLeafFromPop(pop: Array[Int], allSame: Boolean): Leaf = {
    val leafLabel = if (allSame || pop.size == 1)
      // if all elements have same value
      // or nPop is 1 then return this value
      responseVars(pop(0))
    else {
      require(pop.nonEmpty, "internal error: invalid nPop")
      if (isRegression) {
        // regression
        var sum = 0.0f
        for (i <- pop)
          sum += responseVars(i)
        sum / pop.size
      } else {
        // classification
        val votes = Array.ofDim[Int](numLabel)
        for (p <- pop)
          votes(responseVarsInt(p)) += 1
        // Strict > means the lowest label index wins ties, e.g. votes [2, 2, 1] give label 0.
        var maxIdx = Int.MinValue
        var maxVotes = Int.MinValue
        var i = 0
        while (i < numLabel) {
          val v = votes(i)
          if (v > maxVotes) {
            maxVotes = v
            maxIdx = i
          }
          i += 1
        }
        maxIdx.toFloat
      }
    }
    new Leaf(leafLabel)
  }

  /**
   * Returns a leaf when pop holds at most maxPopInLeaf samples. Otherwise it returns None only if
   * some later sample's response differs from the first's and, for some attribute, some later
   * sample's value differs from the first's. In every other case the leaf takes the first sample's
   * response.
   */
  protected[supl] final def isTerminal(pop: Array[Int], maxPopInLeaf: Int): Option[Node] = {
    val nPop = pop.size
    if (nPop <= maxPopInLeaf)
      // can't split this branch anymore
      Some(createLeafFromPop(pop, allSame = false))
    else {
      val p0 = pop(0)
      val firstLabel = responseVars(p0)
      val pRest = pop.view(1, nPop)
      val differs = pRest.exists { p =>
        responseVars(p) != firstLabel &&
          (0 until numDim).exists { j =>
            val firstValue = valLines(p0)(j)
            pRest.exists { q =>
              valLines(q)(j) != firstValue
            }
          }
      }
      if (differs)
        None
      else
        Some(createLeafFromPop(pop, allSame = true))
    }
  }

  /** Only for classification. */
  protected[supl] final def createProbsForImpurity(pop: Array[Int]): Array[Float] = {
    // Relative label frequencies; labels 0, 0, 1 give [2/3, 1/3].
    val ret = Array.ofDim[Float](numLabel)
    for (p <- pop)
      ret(responseVarsInt(p)) += 1
    val factor = 1.0f / pop.size
    for (i <- 0 until numLabel)
      ret(i) *= factor
    ret
  }

  /** Only for classification. */
  protected[supl] final def createProbsForImpurityWithDistr(pop: Array[Int], distr: Array[Float]): Array[Float] = {
    val ret = Array.ofDim[Float](numLabel)
    val totalDistr = pop.foldLeft(0.0f) { (acc, p) =>
      ret(responseVarsInt(p)) += distr(p)
      acc + distr(p)
    }
    val factor = 1.0f / totalDistr
    for (i <- 0 until numLabel) {
      ret(i) *= factor
    }
    ret
  }

  /** Only for classification. */
   protected[supl] final def calcHc(pop: Array[Int]): Float =
    // Shannon entropy in bits; [0.5, 0.5] gives 1. Zero probabilities are skipped because 0 *
    // log2(0) would be NaN.
    createProbsForImpurity(pop).foldLeft(0.0f) { (acc, p) =>
      if (p > 0.0f)
        acc - p * log2(p)
      else
        acc
    }
}

/**
 * Signature of the scorer that Cart takes: builder, parent population, left part, right part.
 */
object CartBuilderBase {
  /** scores a split of pop into left and right (the arrays: pop, left, right) */
  type ScorerFun = (CartBuilderBase, Array[Int], Array[Int], Array[Int]) => Float
}
