package lpx.ijp.lib.supl

import DecTree._

/** contains decision trees and output average value of them for estimation.
 * <p>
 * @constructor create a forest with given parameters.
 * @param trees array of decision tree nodes.
 */
class DecForestForRegression(trees:Array[Node]) extends DecForest(trees) {
  val headerForSave = "regression"

  /** computes the average of values estimated by each tree. */
  def estimate(vector: Array[Float]): Float = {
    // The sum is kept in Float. An empty forest gives 0/0, which is NaN.
    trees.foldLeft(0.0f)(_ + _.estimate(vector)) / trees.length
  }
  /** computes and return array of values estimated by each tree. */
  def estimateEachTree(vector: Array[Float]): Array[Float] = trees.map { _.estimate(vector) }
  
  def combine(that:DecForest):DecForest = {
    // Trees are concatenated, so every tree of both forests has equal weight in the average.
    new DecForestForRegression(this.trees ++ that.trees)
  }
}
