/*
 * Holds learning points in order and renders each as one text line.
 */
package lpx.ijp.lib.supl.learning_curve

final class LearningCurve(points: Array[LearningPoint]) {
	def toLines() : Array[String] = points.map{ _.toLine }
}
