package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._

/** Discrete AdaBoost normalizing the error by the sum of weights */
private final class AdaBoostInCvDiscr( arff:Arff, distr:Array[Float] )
extends AdaBoost( arff , distr ) {

  def this( arff:Arff ) = this( arff, AdaBoost.mkEqualDistr(arff.dataSize) )

  override def step( 
    abortable:Boolean, 
    learner:CanLearn 
  ) : (Float, Float) = {
    // build a new hypo by weights
    val newHypo = learner( arff, distr )

    // The error is divided by sumw, so distr does not have to sum to 1 before this step.
    var err = 0f
    var sumw = 0f
    for( i <- 0 until dataSize ) {
      val vec = features(i)       // for performance
      val w = distr(i)            // for performance 
      sumw += w
      if( newHypo.estimate( vec ) == vec.last ) {
        // correctly classified
        errFlags(i) = false
      }
      else {
        // missed !
        err += w
        errFlags(i) = true
      }
    }
    err /= sumw

    // Returning -1 as the importance makes iter stop when it is abortable.
    if( abortable && (err> 0.5f || err == 0f) ) return ( err , -1f )
    // A zero error is nudged up so the log ratio stays finite.
    if( err == 0f ) err += 1e-4f
    // err2 = ln((1-err)/err). For err=0.2 that is ln 4 ≈ 1.386, so misclassified weights grow by 4
    // and the importance is 0.693.
    val err2 = -AdaBoost.logRatio(err) // a doubled value can be more precise?
    val factorForErr = math.exp( err2 ).toFloat
    for( i <- 0 until dataSize ) {
      if( errFlags(i) ) distr(i) *= factorForErr     // for misclssification
      sumw += distr(i)
    }
    for( i <- 0 until dataSize ) distr(i) /= sumw

    hypos += newHypo
    importances += err2/2
    (err, importances.last)
  }

}
