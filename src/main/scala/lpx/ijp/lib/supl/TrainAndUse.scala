/*
 * Builds an estimator from the training set, then estimates each target row.
 */
package lpx.ijp.lib.supl

class TrainAndUse(trainSet: Arff, tgtSet: Arff) {
  def perform(builder: Arff => Estimator): TrainAndUseResult = {
    new TrainAndUseResult(trainSet, builder(trainSet).estimateArffRetArray(tgtSet))
  }
}
