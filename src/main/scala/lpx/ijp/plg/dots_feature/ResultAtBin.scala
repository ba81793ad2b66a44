/*
 * Sums ring pixels per bin, with a white pixel adding a dot and area, and makeResults scales a
 * slice's bin ratios to sum to one unless all are zero.
 */
package lpx.ijp.plg.dots_feature

/** Accumulator of bins
  */
case class ResultAtBin(dots:Int, area:Int){
  
  def +(that:ResultAtBin):ResultAtBin = 
    ResultAtBin(this.dots + that.dots, this.area + that.area)
    
  /**
   * For example, 3 dots over 12 area gives 0.25, and no dots gives 0.0.
   */
  lazy val prob:Double = if(dots!=0) dots.toDouble/area.toDouble else 0.0
  
  def normalize(factor:Double) = ResultAtBinNormalized(dots, area, prob, prob * factor)
}

/** Unit counters and the builder of normalized results.
  */
object ResultAtBin{
  
  val empty = ResultAtBin(0, 0)
  
  val black = ResultAtBin(0, 1)
  
  val white = ResultAtBin(1, 1)
  
  def makeResults(z:Int, bins:Array[ResultAtBin]):Results = {
    val total = bins.foldLeft(0.0){case (acc, bin) => acc + bin.prob}
    val factor = if(total != 0.0) 1.0 / total else 0.0
    
    Results(z, bins map {_.normalize(factor)})
  }
}
