/*
 * Declares an empty object that has no members or behavior.
 */
package lpx.ijp.lib.supl.learning_curve

object LearningCurveGenerator {
}
