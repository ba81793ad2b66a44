/*
 * Feature set that computes nothing: extraction records its id and a zero dimension, leaving
 * featureVector untouched.
 */
package lpx.ijp.lib.carta.jni

import lpx.ijp.plg.features._

final class FeatureSetDummy(dummyId: Int, dummyName : String) extends FeatureSet(dummyId, DummyFeature, dummyName) {
  override def extract(image: ImageWithFeatures): Unit = {
    image.usedFeatureSet = this.id
    image.maxFeatureDim = 0
  }
}
