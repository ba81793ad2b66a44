/*
 * Wraps each pixel's circle intensities in IntensityFeatures, so subclasses turn those features,
 * not the raw array, into the output Float.
 */
package lpx.ijp.plg.filter2d

import lpx.ijp.lib._

abstract class CircleFilterUsingIntensityFeatures(diameter: Double) extends CircleFilterUsingIntensities(diameter) {

  protected def intensityFeaturesToDst(intensityFeatures: IntensityFeatures): Float

  final override def intensitiesToDst(intensities: Array[Float]) = intensityFeaturesToDst(IntensityFeatures(intensities))
}
