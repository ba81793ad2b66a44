/*
 * Builds a learning curve by calling generateLearningPoint once for each training size in nums.
 * For each size it runs estimateAccuracy iter times and appends every defined result, so a run
 * returning None adds no accuracy to that point.
 */
package lpx.ijp.lib.supl.learning_curve

import scala.collection.mutable.ArrayBuffer
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.Util

trait Method {
  def generateLearningCurve(arff: Arff, learnerBuilderStr: String, iter: Int, nums: Array[Int]): LearningCurve =
    new LearningCurve(
      nums.map { generateLearningPoint(arff, learnerBuilderStr, iter, _) })

  private def generateLearningPoint(arff: Arff, learnerBuilderStr: String, iter: Int, numOfTrainingData: Int): LearningPoint =
    new LearningPoint(
      numOfTrainingData,
      Util.accArr { (acc: ArrayBuffer[Double]) =>
        for (i <- 0 until iter)
          estimateAccuracy(arff, learnerBuilderStr, numOfTrainingData) foreach { acc += _ }
      })

  protected def estimateAccuracy(arff: Arff, learnerBuilderStr: String, numOfTrainingData: Int): Option[Double]
}
