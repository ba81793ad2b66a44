/*
 * Pairs a scaler factory with a quantizer, so training scales the Arff first and quantizes the
 * scaled rows. The caller gets the scaler back with the prototypes, and trainAndMkEstimator turns
 * both into a prototype-based classifier.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.supl.{ Scaler, Arff, PrototypeBase, PrototypeBaseEstimator }

final case class VectorQuantizerWithScaler(
    scalerFunc: Arff => Scaler,
    quantizer: VectorQuantizerBase) {
  def getScalerAndPrototypes(
    arffNotScaled: Arff) = {
    val scaler = scalerFunc(arffNotScaled)
    val arff = scaler.getScaledArff
    (scaler, getPrototypes(arff, nDim = arffNotScaled.attrsSize - 1))
  }

  def trainAndMkEstimator(arffNotScaled: Arff): PrototypeBaseEstimator = {
    // The last attribute must be nominal (binSize > 0), since the estimator classifies by it.
    assert(arffNotScaled.attrs.last.binSize > 0, "arff is not for classification")
    val (scaler, centroids) = getScalerAndPrototypes(arffNotScaled)
    PrototypeBase.mkEstimator(scaler, centroids, scaler.getScaledArff)
  }

  private def getPrototypes(arffScaled: Arff, nDim: Int) = {
    quantizer.getPrototypeVectors(arffScaled.valLines.map(_.take(nDim)))
  }
}
object VectorQuantizerWithScaler {
  def parseArg(s: String): VectorQuantizerWithScaler = {
    // The first token names the scaler, and every later token forms the VectorQuantizer spec.
    val flds = s split "[ \t~]+"
    new VectorQuantizerWithScaler(
      Scaler.str2arffScaler(flds(0)),
      VectorQuantizer parseStr (flds.drop(1) mkString " "))
  }

  val arg = "<scaler:%s> <vqArg(\n%s)>".format(Scaler.arg, VectorQuantizer.arg)
}
