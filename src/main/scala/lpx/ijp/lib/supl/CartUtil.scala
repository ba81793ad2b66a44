/*
 * Helpers shared by the CART commands: base-2 log, extraction of the response column, and parsing
 * of a "scorer leafSize" spec into a built tree.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._

object CartUtil {

  private val perLog2 = 1.0 / math.log(2.0)

  /**
   * Multiplies the natural log by a precomputed 1/ln 2 rather than dividing on each call.
   */
  def log2(p: Float): Float = (math.log(p) * perLog2).toFloat

  /**
   * @throws IllegalArgumentException if infinity or NaN is contained
   */
  def createResponseVars(arff: Arff): (Array[Float], Array[Int]) = {
    val n = arff.dataSize
    val lasts = Array.ofDim[Float](n)
    val lastsInt = Array.ofDim[Int](n)
    val valLines = arff.valLines
    var i = 0
    while (i < n) {
      val v = valLines(i).last
      // Rejects NaN and infinite responses, since the Int label cast and leaf means would be
      // meaningless for them.
      require(!v.isNaN && !v.isInfinite) // prevent invalid floating values
      lasts(i) = v
      lastsInt(i) = v.toInt
      i += 1
    }
    (lasts, lastsInt)
  }

  def str2builder(s: String): Arff ⇒ Cart = {
    val scorer = DecTreeScore.str2scorer(s)
    arff ⇒ new Cart(arff, scorer)
  }

  def buildTree(
    argStr: String,
    arff: Arff) = {
    // Example: "E 5" builds a fully expanded tree with at most 5 samples per leaf, while "E -8"
    // grows best-first with up to 8 splits.
    val args = argStr.trim.split("[ \t]+")
    val builder = str2builder(args(0))
    val maxPopInLeaf = toIntWithDefault(args(1), 1)
    val cartMaker = builder(arff)
    if (maxPopInLeaf > 0)
      cartMaker.buildFullyExpandedTreeFromAllPop(maxPopInLeaf)
    else
      cartMaker.buildBySplitTimes(-maxPopInLeaf)
  }

}
