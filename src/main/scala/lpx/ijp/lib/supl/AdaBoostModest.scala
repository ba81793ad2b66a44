/*
 * Modest variant of the boost step. It builds an inverted distribution from the current weights
 * and learns a hypothesis on the normal weights. It sums the weights of correctly classified
 * samples per class under both distributions and derives the importance from these sums. It then
 * reweights by the base exponential rule.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._

/** Modest AdaBoost **/
private final class AdaBoostModest( arff:Arff, distr:Array[Float] )
extends AdaBoost( arff , distr ) {
  private val revDistr = Array.ofDim[Float]( dataSize )
  def this( arff:Arff ) = this( arff, AdaBoost.mkEqualDistr(arff.dataSize) )
  override def step( 
    abortable:Boolean, 
    learner:CanLearn 
  ) : (Float, Float) = {
    // revert distr, to a distribution on the errs
    val factor = 1f/(0 until dataSize).foldLeft(0f){ (accw,i) => 
      // Weights 0.5, 0.25, 0.25 become 0.5, 0.75, 0.75, which sum to 2 and normalize to 0.25,
      // 0.375, 0.375.
      val p = 1f - distr(i)
      revDistr(i) = p
      accw + p
    }
    for( i <- 0 until dataSize )
      revDistr(i) = revDistr(i) * factor

    // build a new hypo by weights
    val newHypo = learner( arff, distr )

    var s1,s1_rev, s2,s2_rev, err = 0f
    for( i <- 0 until dataSize ) {
      val vec = features(i)       // for performance
      // Labels are rounded, so class 0 is compared against every nonzero class.
      val hx = newHypo.estimate( vec ).round
      vec.last.round match {
        case 0 =>
          hx match {
            case 0 => 
              s1     += distr(i);
              s1_rev += revDistr(i);
              errFlags(i) = false         // correctly classified
            case _ =>
              errFlags(i) = true          // missed !
              err += distr(i)
          }
        case _ => 
          hx match {
            case 0 =>
              errFlags(i) = true          // missed !
              err += distr(i)
            case _ =>
              s2     += distr(i)
              s2_rev += revDistr(i)
              errFlags(i) = false         // correctly classified
          }
      }
    }

    // The importance can be negative when class-1 agreement outweighs class-0. A negative
    // importance makes factorForErr below 1, so misses then lose weight.
    val importance = (s1*(1-s1_rev)) - (s2*(1-s2_rev))
    hypos += newHypo
    importances += importance

    val factorForErr = math.exp(importance).toFloat
    val factorForCorrect = 1f / factorForErr
    val newDistrFactor = 1f / (0 until dataSize).foldLeft(0f){ (acc,i) =>
      val newProb = distr(i) * ( if(errFlags(i)) factorForErr else factorForCorrect )
      distr(i) = newProb
      acc + newProb
    }
    for( i <- 0 until dataSize )
      distr(i) = distr(i) * newDistrFactor

    (err, importance)
  }
}
