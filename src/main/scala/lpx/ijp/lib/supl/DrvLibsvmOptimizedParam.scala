/*
 * Holds the chosen C and gamma and trains a DrvLibsvm with them on new scaled data.
 */
package lpx.ijp.lib.supl

final class DrvLibsvmOptimizedParam(
    svmType: Int,
    isRbf: Boolean,
    val c: Double,
    val g: Double,
    scaler: Scaler,
    weights: Array[Double]) {
  def mkEstimator(scaledArff: Arff) =
    new DrvLibsvm(scaledArff, svmType, isRbf, paramC = c, paramG = g, scaler, weights)
}
