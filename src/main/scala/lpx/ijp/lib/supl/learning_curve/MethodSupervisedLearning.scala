package lpx.ijp.lib.supl.learning_curve

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.supl.{Arff, Estimators, TrainAndTest}

object MethodSupervisedLearning extends Method {
  private val rnd = RngBase()

  /**
   * Teaches with numOfTrainingData of the shuffled rows and returns the accuracy on the rest;
   * None when no row is left to test.
   */
  protected def estimateAccuracy(arff: Arff, learnerBuilderStr: String, numOfTrainingData: Int): Option[Double] =
    if (numOfTrainingData >= arff.dataSize) None
    else {
      val (trainArff, testArff) = arff.shuffleSampleOrder(rnd).divideIntoTwo(numOfTrainingData)
      Some(1 - new TrainAndTest(trainArff, testArff).test(Estimators.fromStr(learnerBuilderStr)).missRatio)
    }
}
