/*
 * Bundles twelve Stat summaries, a 0 and a 1 variant of each measure, and spreads them into 48
 * numbers in the same order as TextureSgf.namesOfDim.
 */
package lpx.ijp.plg.texture_sgf

case class Sgf(
  val noc0: Stat,
  val noc1: Stat,
  val wIrgl0: Stat,
  val wIrgl1: Stat,
  val disp0: Stat,
  val disp1: Stat,
  val inrt0: Stat,
  val inrt1: Stat,
  val tArea0: Stat,
  val tArea1: Stat,
  val cArea0: Stat,
  val cArea1: Stat
) {

  /**
   * Field by field, four values each; for example, index 4 is noc1.maximum. SgfSet zips this with
   * namesOfDim, so the two orders must change together.
   */
  lazy val flattenFeatures = Array(
    noc0, noc1, wIrgl0, wIrgl1, disp0, disp1, inrt0, inrt1, 
    tArea0, tArea1, cArea0, cArea1
  ).flatMap(s => Array(s.maximum, s.average, s.sampleMean, s.sampleSd))
  
  def getFlattenFeatures = flattenFeatures
}
