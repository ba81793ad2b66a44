package lpx.ijp.plg.band_scatter

/**
 * Base for scoreres
 */
trait ScorerBase {
  /**
   * title for score
   * @return score name
   */
  def scoreName: String
}
