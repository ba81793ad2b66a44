/*
 * Gathers every feature extractor into one array and derives from it the lists of their names and
 * symbols, plus maps from a name or Symbol back to the extractor, so callers can choose a feature
 * set by its name.
 */
package lpx.ijp.plg.features

import lpx.ijp.plg.texture_lbp
import lpx.ijp.plg.texture_hlac
import lpx.ijp.plg.texture_glcm
import lpx.ijp.plg.texture_sgf

object Common {
  /**
   * The order here fixes the order of featureSetsNames and featureSetsSymbols, which are mapped
   * from this array element by element.
   */
  val featureSets = Array[FeatureBase](
    NeighborIntensities,
    texture_glcm.Features.GlcmFeaturesPlain,
    texture_glcm.Features.GlcmFeaturesMra,
    texture_glcm.Features.GlcmFeaturesMra8,
    texture_glcm.Features.GlcmFeaturesRotInvPlain,
    texture_glcm.Features.GlcmFeaturesRotInvMra,
    texture_glcm.Features.GlcmFeaturesRotInvMra8,
    texture_sgf.SgfSet.noScale,
    texture_sgf.SgfSet.scale,
    LpxFeatures296,
    texture_lbp.Features.TextureLbpOrgBinVar,
    texture_lbp.Features.TextureLbpOrgBinInv,
    texture_lbp.Features.TextureLbpAvgBinVar,
    texture_lbp.Features.TextureLbpAvgBinInv,
    texture_hlac.Features.TextureHlacOrder3Res1,
    texture_hlac.Features.TextureHlacOrder3Res4,
    texture_hlac.Features.TextureHlacOrder9Res1,
    texture_hlac.Features.TextureHlacOrder9Res4,
    HistogramForImg8,
    ProbHistogramForImg8,
    HistogramAfterScale,
    IntensityStatistics,
    RgbLpxFeatures,
    RgbSgfNoScale,
    RgbSgfScale,
    LabLpxFeatures,
    LabSgfNoScale,
    LabSgfScale,
    CenterIntensity,
    MeanIntensity,
    DummyFeature)

  val featureSetsNames = featureSets map {_.featureSetName}
  
  val featureSetsSymbols = featureSetsNames map Symbol.apply
  
  /**
   * If two sets report the same featureSetName, toMap keeps whichever comes later in the array.
   */
  val str2featureSet: Map[String, FeatureBase] =
    featureSets.map(f => f.featureSetName -> f).toMap
  val sym2featureSet =
    featureSets.map(f => Symbol(f.featureSetName) -> f).toMap: Map[Symbol, FeatureBase]
}
