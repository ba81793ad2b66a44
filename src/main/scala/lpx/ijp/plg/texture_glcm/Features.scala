/*
 * Defines six ready-made feature sets, all halving the size at each level. Each set is either
 * plain or rotation-invariant, and uses full size only (maxLevel 1), every level down to 3 pixels
 * (0), or eight levels when the image allows (-8).
 */
package lpx.ijp.plg.texture_glcm

object Features {
  object GlcmFeaturesPlain extends GlcmFeatures(1, 0.5) {
    override def featureSetName = "glcmPlain"
  }
  object GlcmFeaturesMra extends GlcmFeatures(0, 0.5) {
    override def featureSetName = "glcmMra"
  }
  object GlcmFeaturesMra8 extends GlcmFeatures(-8, 0.5) {
    override def featureSetName = "glcmMra8"
  }
  
  object GlcmFeaturesRotInvPlain extends GlcmRotationInvariantFeatures(1, 0.5) {
    override def featureSetName = "glcmRotInvPlain"
  }
  object GlcmFeaturesRotInvMra extends GlcmRotationInvariantFeatures(0, 0.5) {
    override def featureSetName = "glcmRotInvMra"
  }
  object GlcmFeaturesRotInvMra8 extends GlcmRotationInvariantFeatures(-8, 0.5) {
    override def featureSetName = "glcmRotInvMra8"
  }
}
