package lpx.ijp.plg.spectral

/**
 * Implementations require k <= matrix dimension unless k is negative.
 */
trait SpectralClust {
  /**
   * Vectors for k-means and the number of clusters `k`.
   *
   * @param kOrAuto 0 < k: k, k < 0: determine by eigengap with |k| max
   * @return Array of row-vector
   */
  def toVectorsAndK(kOrAuto: Int): (Array[Array[Float]], Int)
}
