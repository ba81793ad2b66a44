/*
 * Boosts a binary classifier over an Arff dataset. Each step calls a learner with the shared
 * weight array distr, measures the new hypothesis's weighted error and stores the hypothesis with
 * an importance. It then reweights the samples in place so that misses gain weight. The companion
 * object maps method symbols to the variant subclasses, and mkBuilder runs iter and then
 * getClassifier to turn the stored hypotheses into a weighted-vote classifier.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._
import scala.collection.mutable.ArrayBuffer

/** AdaBoost **/
class AdaBoost( private val arff:Arff, private val distr:Array[Float] ) 
{
  require( !arff.isRegression, "regression not supported" )
  require( arff.attrs.last.binSize == 2, "only binary classification supported" )
  /**
   * Every sample starts at weight 1/dataSize, so 4 samples get 0.25 each.
   */
  def this( arff:Arff ) = this( arff, AdaBoost.mkEqualDistr(arff.dataSize) )

  val hypos = ArrayBuffer[Estimator]()
  val importances = ArrayBuffer[Float]()

  // for performance reasons
  protected val dataSize = arff.dataSize
  protected val features = arff.valLines
  /**
   * Each step overwrites these flags in its scoring pass, and the reweighting pass of the same
   * step reads them.
   */
  protected val errFlags = Array.ofDim[Boolean]( dataSize )

  def numOfHypos = hypos.size
  def iter( 
    n:Int, 
    learner:CanLearn,
    abortable:Boolean = false  
  ) : (Float,Float) = {
    // If n is 0, the loop never runs and (-1,-1) is returned.
    var ret = (-1f,-1f)
    breakable {  brk => 
      for( i <- 0 until n ) {
        ret = step( abortable , learner )
        // Only in abortable mode, the loop stops on the -1f importance that step returns for an
        // error above 0.5 or equal to 0.
        if( abortable ) if( ret._2 <= 0f ) brk()
      }
    }
    ret
  }
  def step( 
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
        err += distr(i)
      }
    }

    // if err is too bad or too good, then finish the boost
    if( abortable && (err> 0.5f || err == 0f) ) return ( err , -1f ) 
    // A zero error is nudged to 1e-4 so the importance stays finite when not aborting.
    if( err == 0f ) err += 1e-4f
    // importance = 0.5*ln((1-err)/err), so err=0.2 gives 0.5*ln4 ≈ 0.693.
    val importance = 0.5f * 
      -AdaBoost.logRatio( err )
    hypos += newHypo
    importances += importance

    // With err=0.2, misses are multiplied by e^0.693 ≈ 2 and correct samples are halved, before
    // normalizing back to a sum of 1.
    val factorForErr = math.exp(importance).toFloat
    val factorForCorrect = 1f / factorForErr
    for( i <- 0 until dataSize ) {
      distr(i) = distr(i) * ( if(errFlags(i)) factorForErr else factorForCorrect )
    }
    AdaBoost.normalizeInSitu( distr )

    (err, importance)
  }
  def getClassifier = new AdaBoostClassifier(
    hypos.toArray, importances.toArray, 2
  )
}

object AdaBoost {
  val syms = Seq('discr,'cvdiscr,'aima,'modest)
  def strTypes = "discr|cvdiscr|aima|modest"
  def str2sym( s:String ) = s.toLowerCase match {
    case "discr" => 'discr
    case "cvdiscr" => 'cvDiscr
    case "aima" => 'aima
    case "modest" => 'modest 
  }
  def sym2str( sym:Symbol ) = sym.name match {
    case "discr" => "discr"
    case "cvdiscr" | "cvDiscr" => "cvdiscr"
    case "aima" => "aima"
    case "modest" => "modest"
  }
  /**
   * An unmatched name throws MatchError.
   */
  def buildFromSym( sym:Symbol ) : Arff=>AdaBoost = 
    sym.name match {
      case "discr" => arff => new AdaBoost(arff) 
      case "cvDiscr" => arff => new AdaBoostInCvDiscr(arff) 
      case "aima" => arff => new AdaBoostInAima(arff) 
      case "modest" => arff => new AdaBoostModest(arff) 
    }
  def mkEqualDistr( size:Int ) : Array[Float] 
  = Array.fill[Float]( size )( 1f/size )

  /** normalize weights within a distribution */
  def normalizeInSitu( arr:Array[Float] ) = {
    // If the sum is 0 the factor is Infinity, and 0*Infinity yields NaN weights.
    val factor = 1f / arr.sum
    for( i <- 0 until arr.size ) arr(i) *= factor
  }
  private val thr = 1e-5f
  def logRatio( x:Float ) = {
    // Clamping to [1e-5, 1-1e-5] keeps the log finite, and logRatio(0.5) is 0.
    val tval = math.max( math.min(1f-thr,x), thr )
    math.log(tval/(1-tval)).toFloat
  }

  def mkBuilder( sym:Symbol, nIter:Int, nBranch:Int ) : Arff=>AdaBoostClassifier
  = arff=>{
    val boost = buildFromSym(sym)( arff )
    // A negative nIter runs up to |nIter| steps in abortable mode, so -50 allows early stopping
    // within 50 steps.
    boost.iter( nIter.abs,
      (arff, distr) => new Cart( arff,
        DecTreeScore.mkGiniForBoost(distr) ).buildBySplitTimes( nBranch, distr ), 
      nIter < 0
    )
    boost.getClassifier
  }
}
