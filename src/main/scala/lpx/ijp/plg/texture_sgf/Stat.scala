/*
 * Four summaries of one per-slice series; tabSepStr joins them in that order for result rows.
 */
package lpx.ijp.plg.texture_sgf

case class Stat(
  val maximum: Double,
  val average: Double,
  val sampleMean: Double,
  val sampleSd: Double
) {
  lazy val tabSepStr = Seq(
    maximum,
    average,
    sampleMean,
    sampleSd
  ).mkString("\t")
}
