/*
 * Returns no accuracy, so each learning point holds only its training size.
 */
package lpx.ijp.lib.supl.learning_curve

import lpx.ijp.lib.supl.Arff

object MethodCountOnly extends Method {
  protected def estimateAccuracy(arff: Arff, learnerBuilderStr: String, numOfTrainingData: Int): Option[Double] = None
}
