/*
 * Scores a sample by adding each hypothesis's importance to the vote slot of its predicted label,
 * truncated to Int, which must be below numLabel.
 */
package lpx.ijp.lib.supl

/** AdaBoost classifier */
final class AdaBoostClassifier(
  val hypos : Array[Estimator],
  val importances : Array[Float],
  numLabel : Int ) 
extends EstimatorProb {
  def estimateClassProbRaw( vect:Array[Float] )  : Array[Float] = {
    // votes distributed by weights
    val votes = Array.ofDim[Float]( numLabel )
    for( i <- 0 until hypos.size ) {
      votes( hypos(i).estimate( vect ).toInt ) += importances( i )
    }
    votes
  }
}
