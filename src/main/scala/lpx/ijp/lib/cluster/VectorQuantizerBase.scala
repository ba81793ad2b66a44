/*
 * Interface shared by every algorithm that maps rows of floats to prototype rows.
 */
package lpx.ijp.lib.cluster

trait VectorQuantizerBase {
  def getPrototypeVectors(vectors: Array[Array[Float]]): Array[Array[Float]]
}
