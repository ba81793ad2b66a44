package lpx.ijp.lib.supl

/** Distance function between an array features */
trait Distance {
  /** Distance between two arrays of attrs{0..dim} */
  def apply(a: Array[Float], b: Array[Float], dim: Int): Float

  /** Find the nearest prototype from all vectors and
   *  calculate the average of such distances.
   */
  def meanErr(arffCluster: Arff, arffTarget: Arff): Float = {
    // One attribute fewer than attrsSize is compared.
    val nDim = arffTarget.attrsSize - 1
    var acc = 0.0f
    for (v <- arffTarget.valLines)
      acc += arffCluster.searchNear(v, nDim, this)._2
    acc / arffTarget.dataSize
  }

  /** Find the nearest prototype from all vectors and
   *  calculate the average of such distances.
   */
  def meanErr(prototypes: Array[Array[Float]], allVectors: Array[Array[Float]]): Float = {
    // Dimension comes from the first prototype, so an empty prototypes array throws here.
    val nDim = prototypes(0).size
    var acc = 0.0f
    for (v <- allVectors) {
      var nearDist = Float.MaxValue
      for (p <- prototypes) {
        val distance = apply(v, p, nDim)
        if (distance < nearDist)
          nearDist = distance
      }
      acc += nearDist
    }
    // An empty allVectors gives 0/0, which returns NaN.
    acc / allVectors.size
  }
}
