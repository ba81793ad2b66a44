package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._

/** AdaBoost in AIMA book */
private final class AdaBoostInAima( arff:Arff, distr:Array[Float] ) 
extends AdaBoost( arff , distr ) {
  def this( arff:Arff ) = this( arff, AdaBoost.mkEqualDistr(arff.dataSize) )

  override def step( 
    abortable:Boolean, 
    learner:CanLearn
  ) : (Float, Float) = {
    // build a new hypo by weights
    val newHypo = learner( arff, distr )

    var err = 0f
    for( i <- 0 until dataSize ) {
      val vec = features(i)       // for performance
      if( newHypo.estimate( vec ) == vec.last ) {
        // correctly classified
        errFlags(i) = false
      }
      else {
        // missed !
        errFlags(i) = true
        // This is a raw sum of weights, so it assumes distr sums to 1. That holds from the equal
        // start and the renormalization below.
        err += distr(i)
      }
    }

    // if err is too bad or too good, then finish the boost
    if( abortable && (err>0.5f || err == 0f) ) return ( err , -1f ) 
    if( err == 0f ) err += 1e-4f
    // For err=0.2, factor is 0.25. Only correct samples shrink, and normalizing then shifts weight
    // onto the misses.
    val factor = err / (1f - err)
    // for correct classifications
    for( i <- 0 until dataSize ) {
      if( !errFlags(i) )
        distr(i) *= factor
    }
    AdaBoost.normalizeInSitu( distr )

    // 0.5 ln((1-err)/err) is 0.693 for err=0.2. It is negative when err > 0.5 and the step is not
    // abortable.
    val importance = (math.log((1.0 - err) / err )).toFloat / 2

    hypos += newHypo
    importances += importance
    (err, importance )
  }

}
