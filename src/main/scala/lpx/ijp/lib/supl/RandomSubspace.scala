package lpx.ijp.lib.supl

import scala.Array.canBuildFrom

import lpx.ijp.lib.Bootstrap
import lpx.ijp.lib.Util
import lpx.ijp.lib.rng.RngBase

    
object RandomSubspace {
  
  val arg = "<numBase> <numFt:sq|NUM|RATIO> <bagging:t|f> <baseLearner>"
  
  /** * `numFt` is the number of features per base estimator.
   * - If it is `sq`, the sqrt rounded of the number is used.
   * - If an integer is given, it is used.
   * - If a decimal number in exclusive range (0,1) is given, it is regarded
   *   as the ratio of the number of features per base estimator.
   */
  def mkEstimatorBuilder(s: String): (Arff => RandomSubspaceEstimator) = {
    // The limit of 4 keeps any spaces inside the base learner spec.
    val flds = s.split("[ \t]+", 4)
    
    val numBase = flds(0).toInt
    val numFtGiven = if (flds(1)=="sq") -1d else flds(1).toDouble
    val bagging = Util.chrToBool(flds(2))
    val baseLearner = Estimators.fromStr(flds(3))
    
    (arff: Arff) => {
      // the number of all features
      val numFtAll = arff.attrsSize - 1
      
      // the number of features per base estimator
      val numFt =
        // With 10 features, sq gives round(3.16) = 3 and ratio 0.25 gives round(2.5) = 3. Every
        // branch yields at least 1.
        if (numFtGiven < 0) (math.sqrt(numFtAll).round.toInt max 1)
        else if (numFtGiven < 1) ((numFtAll * numFtGiven).round.toInt max 1) min numFtAll
        else (numFtGiven.round.toInt max 1) min numFtAll
      
      val rndMother = RngBase()
      // All bootstrap samples are drawn up front, one per base, so the parallel block never
      // touches rndMother.
      val sampleIdxs =
        if (bagging == true) {
          val bootstrap = new Bootstrap(arff.dataSize)
          Array.fill(numBase) { bootstrap.getNextIdx(rndMother) }
        }
        else Array.empty[Array[Int]] // dummy
        
      // Each base has its own child generator, so no generator is shared across parallel tasks.
      val rnds = rndMother.makeChildren(numBase)
      val ftIdxs = Array.range(0, numFtAll)

      // base estimators are trained in parallel.
      val baseEstimators = (0 until numBase).par.map {
        i =>
          // feature selection vector.
          val selectors = Array.ofDim[Boolean](numFtAll)
          rnds(i).pickSamples(ftIdxs, numFt).foreach {
            ftIdx => selectors(ftIdx) = true
          }

          val projector = new RandomSubspaceProjector(selectors)
          val trainArff = if (bagging == true)
            // sampleIdxs is empty without bagging, so index it only here.
            projector(arff).samplingByIndex(sampleIdxs(i))
          else projector(arff)
            
          new RandomSubspaceBaseEstimator(projector, baseLearner(trainArff))
      }
      new RandomSubspaceEstimator(baseEstimators.toArray, arff.attrs.last.binSize)
    }
  } 
}
