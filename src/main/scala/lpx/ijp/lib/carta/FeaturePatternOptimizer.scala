/*
 * Pairs an optimizer name with genetic-algorithm parameters; the default uses "ga".
 */
package lpx.ijp.lib.carta

case class FeaturePatternOptimizer
(
  name  : String,
  gaArg : FeaturePatternGa.Param
){}

object FeaturePatternOptimizer {

  val init = 
    FeaturePatternOptimizer(
      "ga",
      FeaturePatternGa.defaultParam)
  
}
