package lpx.ijp.lib.supl.learning_curve

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.supl.{Arff, Estimators, TrainAndTest}
import lpx.ijp.lib.supl.active.QueryGeneratorDecForest

object MethodActiveLearning extends Method {
  private val rnd = RngBase()
  private val queryGenerator = new QueryGeneratorDecForest("-/1")

  /**
   * Starting with none of the shuffled rows annotated, the query generator picks the next one
   * until numOfTrainingData are annotated; returns the accuracy on the rows left of the learner
   * taught with them, or None when no row is left to test.
   */
  protected def estimateAccuracy(arff: Arff, learnerBuilderStr: String, numOfTrainingData: Int): Option[Double] =
    if (numOfTrainingData >= arff.dataSize) None
    else {
      var unannArff = arff.shuffleSampleOrder(rnd)
      var annArff = unannArff.takeAsArff(0)
      while (annArff.length < numOfTrainingData) {
        val (newAnnArff, yetUnknownArff) = unannArff.separateByIndex(queryGenerator.generateNewQueryIdxs(unannArff, annArff))
        annArff = annArff.join(newAnnArff)
        unannArff = yetUnknownArff
      }
      Some(1 - new TrainAndTest(annArff, unannArff).test(Estimators.fromStr(learnerBuilderStr)).missRatio)
    }
}
