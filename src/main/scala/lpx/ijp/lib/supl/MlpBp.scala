package lpx.ijp.lib.supl

import lpx.ijp.lib.rng.RngBase

/**
 * Multi-Layered Perceptron trained by Back-Propagation
 *
 * @param numHidden number of hidden layer nodes
 * @param useEarlyStop true: use early stop false: use fixed iterNum loop
 * @param earlyStopRatio validation data set = arff * earlyStopRatio
 * @param iterNum iteration number
 */
class MlpBp(arff: Arff, scaler: Scaler,
            numHidden:      Int,
            useEarlyStop:   Boolean,
            earlyStopRatio: Double,
            iterNum:        Int) extends EstimatorProb {
  
  require(numHidden > 0, "numHidden must be > 0")
  if (useEarlyStop) {
    require(0.0 < earlyStopRatio && earlyStopRatio < 0.5,
            "earlyStopRatio must with in 0.0 - 0.5")
  }
  else {
    require(iterNum > 0, "iterNum must be > 0")
  }
  
  /**
   * The stopper set always gets at least one sample, even with fixed iterations, where a negative
   * ratio rounds below 1. For example, 200 samples at ratio 0.1 give 20 stopper and 180 teacher
   * samples.
   */
  private val numStopperSample = math.max(1, (arff.dataSize * earlyStopRatio).round.toInt)
  private val numTeacherSample = arff.dataSize - numStopperSample
  private val numDim = arff.attrsSize - 1
  private val numIn  = numDim
  private val isRegression = arff.isRegression
  /**
   * A classifier gets one output per class, so each class target is a one-hot vector.
   */
  private val numOut = if (isRegression) 1 else arff.attrs.last.binSize
  private val (teacher, stopper) = arff.divideIntoTwo(numTeacherSample)
  private val teacherInSig  = mkInputSignal(teacher)
  private val stopperInSig  = mkInputSignal(stopper)
  private val teacherOutSig = mkOutputSignal(teacher)
  private val stopperOutSig = mkOutputSignal(stopper)
  private val network = new MlpBpNetwork(Array(numIn, numHidden, numOut), RngBase())
  
  /**
   * @param numHidden number of hidden layer nodes
   * @param iterControl
   *        if > 0 : ratio of validation data set in arff (early stop)
   *        if < 0 : iteration number
   */
  def this(arff: Arff, scaler: Scaler, numHidden: Int, iterControl: Double) = {
    // A positive iterControl means early stop with that ratio, and -50.0 means 50 fixed
    // iterations. Zero selects fixed iterations with iterNum 0, which the require rejects.
    this(arff, scaler, numHidden,
         iterControl > 0.0, iterControl, (-iterControl).round.toInt)
  }
  
  private def mkInputSignal(data: Arff) = {
    val arr = Array.ofDim[Float](data.dataSize, numDim)
    for (i <- Range(0, arr.size)) {
      val arrI = arr(i)
      val vl = data.valLines(i)
      for (j <- Range(0, numDim)) {
        arrI(j) = vl(j)
      }
    }
    arr
  }
  
  private def mkOutputSignal(data: Arff) = {
    val arr = Array.ofDim[Float](data.dataSize, numOut)
    for (i <- Range(0, arr.size)) {
      val arrI = arr(i)
      val vl = data.valLines(i)
      if (isRegression) {
        arrI(0) = vl.last
      } else {
        // The class value is used as an index, so it must lie in [0, numOut).
        arrI(vl.last.toInt) = 1f
      }
    }
    arr
  }
  
  // returns sum of square sum error
  private def calcErr(): Float = {
    var res = 0f
    for (i <- Range(0, stopperInSig.size)) {
      res += network.errorSqSum(stopperInSig(i), stopperOutSig(i))
    }
    res
  }
  
  // training using all data in teacher once
  private def stepTraining() {
    for (i <- Range(0, teacherInSig.size)) {
      network.learn(teacherInSig(i), teacherOutSig(i))
    }
  }
  
  // This training runs inside the constructor. It has to follow the vals above, because the class
  // body runs in order and those fields would otherwise still be null.
  if (useEarlyStop) {
    var err = calcErr()
    
    // do while err become greater than last (or small enough)
    var iter = 0
    var break = false
    while (!break) {
      stepTraining()
      val thisErr = calcErr()
      
      // The weights from the epoch that raised the error are kept, since nothing restores earlier
      // ones.
      if (thisErr > err || thisErr < 0.001f) {
        break = true
      }
      else {
        iter += 1
        err = thisErr
      }
    }
  }
  else {
    // just loop iterNum
    for (iter <- Range(0, iterNum)) {
      stepTraining()
    }
  }
  
  override def estimateClassProbRaw(vectNotScaled: Array[Float]): Array[Float] = {
    // The last element, the target slot, is dropped after scaling, leaving numDim inputs.
    network.use(scaler.applyTo(vectNotScaled)
                      .take(vectNotScaled.length - 1))
  }
  
  override def estimate(vectNotScaled: Array[Float]): Float = {
    if (isRegression) {
      network.use(scaler.applyTo(vectNotScaled.take(numDim)))(0)
    } else {
      probs2label(estimateClassProbRaw(vectNotScaled))
    }
  }
}
