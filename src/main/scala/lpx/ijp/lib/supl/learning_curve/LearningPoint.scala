/*
 * Represents one curve point: a training-set size with its accuracies. The line holds the size,
 * then the mean, standard deviation, count and raw accuracies.
 */
package lpx.ijp.lib.supl.learning_curve

import math._
import scala.collection.mutable.ArrayBuffer
import lpx.ijp.lib.Statistics
import lpx.ijp.lib.Util._

case class LearningPoint(numOfTrainingData: Int, accuracies: Array[Double]) {
	private def toStringFields() : Array[String] =
		accArr{ acc: ArrayBuffer[String] => {
			acc += numOfTrainingData.toString
			// With no accuracies, the line is only the count.
			if (accuracies.nonEmpty) {
				Statistics.meanAndVariance(accuracies) match { case (m, v) =>
					acc += "mean:"
					acc += m.toString
					acc += "sd:"
					acc += sqrt(v).toString
					acc += "n:"
					acc += accuracies.size.toString
					acc += "accuracies:"
					acc ++= accuracies.map{ _.toString }
				}
			}
		}}
	def toLine() : String = toStringFields.mkString(" ")
}
