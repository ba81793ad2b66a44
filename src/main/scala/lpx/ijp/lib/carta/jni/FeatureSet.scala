/*
 * Maps integer feature-set ids, shared with a C header, to extractors and runs them on an
 * ImageWithFeatures. Each FTS_ value pairs an id, a FeatureBase and a macro name. The gray and
 * color sequences join into AllFeatureSet, which feeds both the id lookup map and isValid.
 * Extraction goes through id2feature, so an unknown id falls back to the dummy with id -1.
 */
package lpx.ijp.lib.carta.jni

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.Util.accMap
import lpx.ijp.plg.features._

/* Shared constant between C header and scala
 */
object FeatureSet extends AppBase {
  // Extractor definition
  val FTS_NotExtracted = new FeatureSetDummy(-1, "CARTA_FTS_NOT_EXTRACTED")
  /**
   * Ids are grouped in blocks by family (100s GLCM, 1000s SGF, 3000s LBP, 4000s HLAC, 5000s
   * histograms, 10000 and up for color); the lookup map holds one entry per id.
   */
  val FTS_GlcmPlain = new FeatureSet(100, lpx.ijp.plg.texture_glcm.Features.GlcmFeaturesPlain, "CARTA_FTS_GLCM_PLAIN")
  val FTS_GlcmMra8 = new FeatureSet(101, lpx.ijp.plg.texture_glcm.Features.GlcmFeaturesMra8, "CARTA_FTS_GLCM_MRA8")
  val FTS_GlcmRotInvPlain = new FeatureSet(102, lpx.ijp.plg.texture_glcm.Features.GlcmFeaturesRotInvPlain, "CARTA_FTS_GLCM_ROTINV_PLAIN")
  val FTS_GlcmRotInvMra8 = new FeatureSet(103, lpx.ijp.plg.texture_glcm.Features.GlcmFeaturesRotInvMra8, "CARTA_FTS_GLCM_ROTINV_MRA8")
  val FTS_Sgf16F = new FeatureSet(1000, lpx.ijp.plg.texture_sgf.SgfSet.noScale, "CARTA_FTS_SGF_NOSCALE")
  val FTS_Sgf16T = new FeatureSet(1001, lpx.ijp.plg.texture_sgf.SgfSet.scale, "CARTA_FTS_SGF_SCALE")
  val FTS_Lpx296 = new FeatureSet(2000, lpx.ijp.plg.features.LpxFeatures296, "CARTA_FTS_LPX296")
  val FTS_LbpOrgVar = new FeatureSet(3000, lpx.ijp.plg.texture_lbp.Features.TextureLbpOrgBinVar, "CARTA_FTS_LBP_ORG_VAR")
  val FTS_LbpOrgInvar = new FeatureSet(3001, lpx.ijp.plg.texture_lbp.Features.TextureLbpOrgBinInv, "CARTA_FTS_LBP_ORG_INVAR")
  val FTS_LbpAvgVar = new FeatureSet(3002, lpx.ijp.plg.texture_lbp.Features.TextureLbpAvgBinVar, "CARTA_FTS_LBP_AVG_VAR")
  val FTS_LbpAvgInvar = new FeatureSet(3003, lpx.ijp.plg.texture_lbp.Features.TextureLbpAvgBinInv, "CARTA_FTS_LBP_AVG_INVAR")
  val FTS_HlacOrder3Res1 = new FeatureSet(4000, lpx.ijp.plg.texture_hlac.Features.TextureHlacOrder3Res1, "CARTA_FTS_HLAC_ORDER3_RES1")
  val FTS_HlacOrder3Res4 = new FeatureSet(4001, lpx.ijp.plg.texture_hlac.Features.TextureHlacOrder3Res4, "CARTA_FTS_HLAC_ORDER3_RES4")
  val FTS_HlacOrder9Res1 = new FeatureSet(4002, lpx.ijp.plg.texture_hlac.Features.TextureHlacOrder9Res1, "CARTA_FTS_HLAC_ORDER9_RES1")
  val FTS_HlacOrder9Res4 = new FeatureSet(4003, lpx.ijp.plg.texture_hlac.Features.TextureHlacOrder9Res4, "CARTA_FTS_HLAC_ORDER9_RES4")
  val FTS_HistogramForImg8 = new FeatureSet(5000, HistogramForImg8, "CARTA_FTS_HISTOGRAM_FOR_IMG8")
  val FTS_ProbHistogramForImg8 = new FeatureSet(5001, ProbHistogramForImg8, "CARTA_FTS_PROB_HISTOGRAM_FOR_IMG8")
  val FTS_HistogramAfterScale = new FeatureSet(5002, HistogramAfterScale, "CARTA_FTS_HISTOGRAM_AFTER_SCALE")
  val FTS_IntensityStatistics = new FeatureSet(6000, IntensityStatistics, "CARTA_FTS_INTENSITY_STATISTICS")
  val FTS_RgbLpxFeatures = new FeatureSet(10000, RgbLpxFeatures, "CARTA_FTS_RGB_LPX")
  val FTS_RgbSgfNoScale = new FeatureSet(11000, RgbSgfNoScale, "CARTA_FTS_RGB_SGF_NOSCALE")
  val FTS_RgbSgfScale = new FeatureSet(11001, RgbSgfScale, "CARTA_FTS_RGB_SGF_SCALE")
  val FTS_LabLpxFeatures = new FeatureSet(20000, LabLpxFeatures, "CARTA_FTS_LAB_LPX")
  val FTS_LabSgfNoScale = new FeatureSet(21000, LabSgfNoScale, "CARTA_FTS_LAB_SGF_NOSCALE")
  val FTS_LabSgfScale = new FeatureSet(20001, LabSgfScale, "CARTA_FTS_LAB_SGF_SCALE")

  /**
   * Only sets listed here or in FeatureSetForColor can be looked up by id, pass isValid or appear
   * in the generated header.
   */
  private val FeatureSetForGray: Seq[FeatureSet] = Seq(
    FTS_GlcmPlain, FTS_GlcmMra8, FTS_GlcmRotInvPlain, FTS_GlcmRotInvMra8, FTS_Sgf16F, FTS_Sgf16T, FTS_Lpx296,
    FTS_LbpOrgVar, FTS_LbpOrgInvar, FTS_LbpAvgVar, FTS_LbpAvgInvar,
    FTS_HlacOrder3Res1, FTS_HlacOrder3Res4, FTS_HlacOrder9Res1, FTS_HlacOrder9Res4,
    FTS_HistogramForImg8, FTS_ProbHistogramForImg8, FTS_HistogramAfterScale)

  private val FeatureSetForColor: Seq[FeatureSet] = Seq(
    FTS_RgbLpxFeatures, FTS_RgbSgfNoScale, FTS_RgbSgfScale, FTS_LabLpxFeatures, FTS_LabSgfNoScale, FTS_LabSgfScale)

  val AllFeatureSet = FeatureSetForGray ++ FeatureSetForColor

  private[this] val id2featureMapper = accMap[Int, FeatureSet](acc => {
    AllFeatureSet.foreach(f => acc(f.id) = f)
  })

  private[this] val allIds = AllFeatureSet.map(_.id)

  /**
   * Never returns null: an id absent from the map, e.g. 7, yields FTS_NotExtracted.
   */
  def id2feature(id: Int): FeatureSet = id2featureMapper.getOrElse(id, FTS_NotExtracted)
  /**
   * isValid(-1) is false, although id2feature(-1) returns a set whose id is -1.
   */
  def isValid(id: Int) = allIds.contains(id)

  /**
   * An unknown id does not fail here; it records usedFeatureSet -1 and maxFeatureDim 0.
   */
  def extract(id: Int, image: ImageWithFeatures): Unit = id2feature(id).extract(image)

  def main(args: Array[String]): Unit = {
    args.foreach(arg => {
      // A non-numeric arg throws NumberFormatException; args "2000 7" print "2000 => 2000 =>
      // CARTA_FTS_LPX296" then "7 => -1 => CARTA_FTS_NOT_EXTRACTED".
      val ftSet = FeatureSet.id2feature(arg.toInt)
      println(f"$arg%s => ${ ftSet.id }%s => ${ ftSet.name }%s")
    })
  }
}

class FeatureSet(val id: Int, implementer: FeatureBase, val name: String) {
  def extract(image: ImageWithFeatures): Unit = {
    val fts = implementer.extractWithoutXy(image.ip).values.toArray
    // Writes from index 0 into the image's existing buffer, so featureVector must hold at least
    // fts.length entries or arraycopy throws; slots past fts.length keep their old contents.
    System.arraycopy(fts, 0, image.featureVector, 0, fts.length)
    image.usedFeatureSet = this.id
    // Tells readers how many leading entries of featureVector belong to this set.
    image.maxFeatureDim = fts.length
  }
}
