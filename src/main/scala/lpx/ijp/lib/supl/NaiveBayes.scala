/*
 * Naive Bayes classifier over an ARFF whose last attribute is a nominal class label. Construction
 * computes class priors and, for each feature and label, a likelihood model. Nominal features use
 * per-class bin frequencies, and numeric features use a Gaussian fitted to that class's values.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib._

class NaiveBayes(arff:Arff) extends EstimatorProb {

  require(! arff.isRegression, "regression not supported")
  private val numLabel = arff.attrs.last.binSize
  private val numFeature = arff.attrsSize - 1
  
  private val labelProb = {
    val arr = Array.ofDim[Float](numLabel)
    // The label value is used directly as the bin index.
    arff.valLines.foreach{ vl => arr(vl.last.toInt) += 1 }
    val factor = 1.0f / arff.dataSize
    for(i <- 0 until arr.size) arr(i) *= factor
    arr
  }  

  private trait Counter { def getProb(v:Float):Float }

  private class CounterNominal(bins:Array[Int]) extends Counter {
    private val binsTotal = bins.sum
    /**
     * Fraction of class-j rows whose feature falls in bin v.
     */
    def getProb(v:Float) = bins(v.toInt).toFloat / binsTotal
  }

  private class CounterNumeric(mean:Float, sd:Float) extends Counter {
    def getProb(v:Float) = Gaussian.func(mean, sd, v).toFloat
  }

  private val counters = {
    val arr = Array.ofDim[Counter](numFeature, numLabel)
    for(i <- 0 until numFeature) {
      val arrI = arr(i)
      val isNominal = arff.attrs(i).isNominal
      for(j <- 0 until numLabel) {
        if(isNominal) {
          val arr = Array.ofDim[Int](arff.attrs(i).binSize)
          arff.valLines.foreach{vl => 
            if(vl.last.toInt == j) arr(vl(i).toInt) += 1 }
          arrI(j) = new CounterNominal(arr)
        } else {
          val (mean, variance) = Statistics.meanAndVariance(
            arff.valLines.filter(_.last.toInt == j).map(_(i).toDouble))
          val sd = math.sqrt(variance)
          arrI(j) = new CounterNumeric(mean.toFloat, sd.toFloat)
        }
      }
    }
    arr
  }

  def estimateClassProbRaw(vect:Array[Float]) = {
    val probs = Array.ofDim[Float](numLabel)
    for(i <- 0 until numLabel) 
      probs(i) = 
        (0 until numFeature).foldLeft(labelProb(i)){ (prob, j) =>
          // The result is an unnormalised product; for example, prior 0.5 times likelihoods 0.2
          // and 0.4 gives 0.04.
          prob * counters(j)(i).getProb(vect(j)) }
    probs
  } 
}
