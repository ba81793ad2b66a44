/*
 * Holds a flattened pixel square with its center point, and scores it against another through a
 * Similarity.
 */
package lpx.ijp.plg.root_cell_size.elong_dyn_prog

import lpx.ijp.lib.registration.similarities.Similarity

private case class FeatureVector(values: Array[Float], xc: Int, yc: Int) {

  def calcSimilarity(that: FeatureVector, similarity: Similarity): Float =
    similarity betweenVectors (values, that.values)
}
