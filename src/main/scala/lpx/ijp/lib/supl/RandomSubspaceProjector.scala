package lpx.ijp.lib.supl

import scala.Array.canBuildFrom

/**
 * Brings `Array[Float]` come from `Arff` into the subspace defined by `switch`.  
 */
// TODO BitSet?
class RandomSubspaceProjector(switch_ : Array[Boolean]) {
  
  private[this] val numTrues = switch_.count(_ == true)

  // used for projecting `Arff` object.
  private[this] val selsForArff = switch_ ++ Array(true)
  
  /**
   * Maps each output position to its source column. For switch F,T,T this gives 1,2, so apply
   * returns vector(1), vector(2).
   */
  private[this] val srcIdxs = {
    val idxs = Array.ofDim[Int](numTrues)
    var j = 0
    for (i <- switch_.indices)
      if (switch_(i)) {
        idxs(j) = i
        j += 1
      }
    idxs
  }
  
  def apply(vector: Array[Float]): Array[Float] = {
    val ret = Array.ofDim[Float](numTrues)
    for ((srcIdx, dstIdx) <- srcIdxs.zipWithIndex)
      ret(dstIdx) = vector(srcIdx)
    ret
  }
  
  /**
   * The appended true keeps the label column, which comes after the feature columns.
   */
  def apply(arff: Arff) = arff.filterAttrs(selsForArff)
}
