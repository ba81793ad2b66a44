/*
 * An immutable bundle of a feature set, a feature file, a selection pattern over that file's
 * features, and a pattern optimizer, where each update returns a new instance. Loading or
 * resetting the feature file rebuilds the pattern from the new file and sets the feature set to
 * UnknownFeatureSet. Choosing a new feature set instead empties both file and pattern. The
 * optimizer carries through every update, and only its GA arguments get replaced.
 */
package lpx.ijp.lib.carta

import java.awt.Rectangle
import ij.process.ImageProcessor
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.ImgC
import lpx.ijp.plg.features.FeatureBase
import lpx.ijp.plg.features.UnknownFeatureSet
import lpx.ijp.plg.texture_sgf.SgfSet

case class FeatureParamForCarta(
  val set: FeatureBase,
  val ftFile: FeatureFile,
  val pattern: FeaturePattern,
  val optimizer: FeaturePatternOptimizer
) {
  /**
   * Keeps only the optimizer, so tuning survives a reset of all feature data.
   */
  def clearFeatureFile: FeatureParamForCarta = FeatureParamForCarta(UnknownFeatureSet, FeatureFile.empty, FeaturePattern.empty,
    optimizer)
  def setFeaturePatternToAll: FeatureParamForCarta = FeatureParamForCarta(set, ftFile, pattern.full, optimizer)
  def loadFeaturePattern(fpFilename: String): FeatureParamForCarta = FeatureParamForCarta(set, ftFile, pattern.loadFile(fpFilename), optimizer)
  /**
   * Index 0 is skipped, and args(1) to args(10) map by position, so the array needs at least 11
   * entries. A shorter array throws ArrayIndexOutOfBoundsException, and non-numeric text throws
   * NumberFormatException.
   */
  def updateOptimizerGaArg(args: Array[String]): FeatureParamForCarta = {
    FeatureParamForCarta(set, ftFile, pattern,
      optimizer.copy(gaArg = optimizer.gaArg.copy(
        numIld = args(1).toInt,
        popInIld = args(2).toInt,
        migItv = args(3).toInt,
        iter = args(4).toInt,
        numElite = args(5).toInt,
        pMutFromPrev = args(6).toDouble,
        pMutClone = args(7).toDouble,
        pMutCross = args(8).toDouble,
        pCross = args(9).toDouble,
        maxSelect = args(10).toInt
      )))
  }
  /**
   * Installs f, which scores a candidate pattern and returns its cluster, into the GA arguments;
   * set, file and pattern stay unchanged.
   */
  def updateFeaturePatternToScoreFunc(f: FeaturePattern => (Double, Cluster)): FeatureParamForCarta =
    FeatureParamForCarta(set, ftFile,
      pattern, optimizer = optimizer.copy(gaArg = optimizer.gaArg.updateFeaturePatternToScoreFunc(f)))
  def randomizeFeaturePattern(rndGen: RngBase): FeatureParamForCarta =
    FeatureParamForCarta(set, ftFile, pattern.createRandom(rndGen), optimizer)
  // update functions of feature pattern
  def updateFeaturePatternByStr(s: String): FeatureParamForCarta = FeatureParamForCarta(set, ftFile,
    pattern.bySelectorStr(s), optimizer)
  // update functions of feature file
  def loadFeatureFile(newFtFilename: String): FeatureParamForCarta = {
    // The pattern is rebuilt from the new file so its selectors line up with that file's features.
    val newFeatureFile = FeatureFile.loadFile(newFtFilename)
    FeatureParamForCarta(UnknownFeatureSet, newFeatureFile,
      FeaturePattern.fromFeatureFile(newFeatureFile), optimizer)
  }
  def updateByArff(arffFilename: String): FeatureParamForCarta = {
    val featureFile = ftFile.resetFromArff(Arff.loadFile(arffFilename))
    FeatureParamForCarta(UnknownFeatureSet, featureFile, FeaturePattern.fromFeatureFile(featureFile), optimizer)
  }
  def updateByIp(ip: ImageProcessor): FeatureParamForCarta = {
    val featureFile = ftFile.resetFromIp(ip)
    FeatureParamForCarta(UnknownFeatureSet, featureFile, FeaturePattern.fromFeatureFile(featureFile), optimizer)
  }
  def updateFeatureSet(newSet: FeatureBase): FeatureParamForCarta =
    FeatureParamForCarta(newSet, FeatureFile.empty, FeaturePattern.empty, optimizer)
  /**
   * Yields the file reduced to the features the current pattern selects.
   */
  def getSelectedFeatures: FeatureFile = ftFile.applyFeaturePattern(pattern)
  private def extractConsiderFeaturePattern(ipFull: ImageProcessor, rectOpt: Option[Rectangle] = None) =
    pattern.extractVectorViaFeaturePattern(set, ipFull, rectOpt)
  // number of dimensions, measured on a blank 256x256 image
  def numDimsConsiderFeaturePattern: Int = extractConsiderFeaturePattern(ImgC.mk(256, 256)).length
}
object FeatureParamForCarta {
  /**
   * The default state starts from SgfSet.noScale with no file or pattern loaded.
   */
  val init = FeatureParamForCarta(SgfSet.noScale, FeatureFile.empty, FeaturePattern.empty, FeaturePatternOptimizer.init)
}
