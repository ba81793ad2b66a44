package lpx.ijp.plg.band_scatter

/**
 * stochastic results for one pair of thresholds and dot counts
 *
 */
case class ForDotsResult(

  thrX : Float,
  thrY : Float,
  numDotsX : Int,
  numDotsY : Int,

  results : Array[StochasticResult]

)
{

  /**
   * One tab-separated row per result, each repeating this pair's thresholds and dot counts.
   */
  def toStrs = results.map{ res =>
    
    "%s\t%s\t%s\t%s\t%s\t%s".format(
      thrX, 
      thrY, 
      numDotsX, 
      numDotsY,
      res.scorer.scoreName, 
      res.strOfResultWin
    )
    
    
  }

}
