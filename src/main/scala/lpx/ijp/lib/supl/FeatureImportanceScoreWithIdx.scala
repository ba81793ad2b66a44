/*
 * Pairs a feature's importance score with its index for ranking.
 */
package lpx.ijp.lib.supl

case class FeatureImportanceScoreWithIdx(
  val score: Double,
  val idx: Int
)
