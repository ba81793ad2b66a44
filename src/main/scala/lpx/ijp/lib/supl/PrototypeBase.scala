/*
 * Builds a nearest-prototype class estimator from scaled training rows in two passes. First, each
 * row goes to its nearest centroid by squared Euclidean distance over every attribute but the
 * last, and centroids that no row picked are dropped. Then rows are reassigned among the kept
 * prototypes, and per-class counts are added up in a table that is handed to
 * PrototypeBaseEstimator with the scaler.
 */
package lpx.ijp.lib.supl

object PrototypeBase {

  def mkEstimator(
    scaler: Scaler, centroids: Array[Array[Float]], arffScaled: Arff,
  ): PrototypeBaseEstimator = {
    // The last attribute holds the class, so it is left out of the distance.
    val nDim = arffScaled.attrsSize - 1

    val usedFlags = Array.ofDim[Boolean](centroids.size)
    for {
      valLine <- arffScaled.valLines
    } {
      var nearCentroid = 0
      var bestDistSq = Float.MaxValue
      for {
        (centroid, i) <- centroids.zipWithIndex
      } {
        var distSq = 0f
        for (j <- 0 until nDim) {
          val diff = valLine(j) - centroid(j)
          distSq += diff * diff
        }
        // A strict comparison means that on a tie the lowest index wins.
        if (distSq < bestDistSq) {
          nearCentroid = i
          bestDistSq = distSq
        }
      }
      usedFlags(nearCentroid) = true
    }
    val prototypes = centroids
      .zipWithIndex.filter{case (_, i) => usedFlags(i)}
      .map(_._1)

    val table = Array.ofDim[Float](prototypes.size, arffScaled.attrs.last.binSize)
    for {
      valLine <- arffScaled.valLines
    } {
      var nearPrototype = 0
      var bestDistSq = Float.MaxValue
      for {
        (prototype, i) <- prototypes.zipWithIndex
      } {
        var distSq = 0f
        for (j <- 0 until nDim) {
          val diff = valLine(j) - prototype(j)
          distSq += diff * diff
        }
        if (distSq < bestDistSq) {
          nearPrototype = i
          bestDistSq = distSq
        }
      }
      // The class value of the row is used as the column index.
      table(nearPrototype)(valLine.last.toInt) += 1f
    }

    new PrototypeBaseEstimator(scaler, prototypes, table)
  }
}
