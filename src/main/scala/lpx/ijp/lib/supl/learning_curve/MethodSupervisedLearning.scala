package lpx.ijp.lib.supl.learning_curve

import lpx.ijp.lib.supl.Arff

object MethodSupervisedLearning extends Method {
  /**
   * Always Some, so each learning point gets exactly iter samples.
   */
  protected def estimateAccuracy(arff: Arff, learnerBuilderStr: String, numOfTrainingData: Int): Option[Double] = Some(0.0) //XXX TBI
}
