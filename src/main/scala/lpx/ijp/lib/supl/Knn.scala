package lpx.ijp.lib.supl

/**
 * k-Nearest Neighbor classifier and regressor.
 *
 * The distance metric is given as a parameter.
 *
 * @param arff data
 * @param k how many neighbors to look at
 */
class Knn(arff: Arff, val k: Int, scaler: Scaler, distanceDef: Distance) extends EstimatorProb {
  require (arff.attrsSize >= 2, "attrsSize must be >= 2")
  // With at least k rows, take(k) yields exactly k neighbors, so dividing by k gives their mean.
  require (arff.dataSize >= k, "dataSize must be >= k")

  /**
   * The last attribute is the label; only the preceding ones enter the distance.
   */
  private[this] val dimSize = arff.attrsSize - 1
  private[this] val nLabel = arff.attrs.last.binSize

  final class DistToSignal(val dist: Float, idx: Int) {
    def getValue = arff.valLines(idx).last
  }

  private def getNearDistToSignals(vectNotScaled: Array[Float]) = {
    val vect = scaler.applyTo(vectNotScaled)
    require (vect.size >= dimSize, "vect dimension too short")

    val dists = arff.valLines.zipWithIndex.map{ case(v, i) => {
      new DistToSignal(distanceDef(vect, v, dimSize), i)
    }}

    dists.sortBy(_.dist).take(k)
  }

  // TODO: weighted averages by distance
  override def estimate(vectNotScaled: Array[Float]) = arff.attrs.last match {
    case at: AttrNumeric => {
      getNearDistToSignals(vectNotScaled).map(_.getValue).sum / k
    }
    case _: AttrNominal => {
      probs2label(estimateClassProbRaw(vectNotScaled))
    }
  }

  // TODO: weighted probabilities by distance
  def estimateClassProbRaw(vectNotScaled: Array[Float]) = {
    val probs = Array.ofDim[Float](nLabel)

    getNearDistToSignals(vectNotScaled).foreach{ n =>
      // Nominal labels are stored as class indices. Counts stay raw, so they sum to k.
      probs(n.getValue.toInt) += 1.0f
    }

    probs
  }
}
