/*
 * Bin counts with raw and slice-normalized dot ratios; empty fills missing bins.
 */
package lpx.ijp.plg.dots_feature

case class ResultAtBinNormalized(dots:Int, area:Int, prob:Double, normProb:Double){
  
}

object ResultAtBinNormalized{
  
  val empty = ResultAtBinNormalized(0, 0, 0.0, 0.0)
}
