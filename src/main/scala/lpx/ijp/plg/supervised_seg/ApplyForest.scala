/*
 * Runs a decision forest over a feature stack pixel by pixel, with slice z serving as feature z of
 * each pixel. A classification forest gives one label image, or, when genProb is set, one
 * probability slice per label. A regression forest gives one estimate image. The result is wrapped
 * back into a stack.
 */
package lpx.ijp.plg.supervised_seg

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF.{ mk, mkRet }
import lpx.ijp.lib._
import lpx.ijp.lib.supl.{ DecForest, DecForestForClassification, DecForestForRegression }

final class ApplyForest(df: DecForest, genProb: Boolean) extends ProcStk {
  override def titlePostfix = mkTitle("ssaf")
  override def procStk(istFeature: ImageStack) = {
    import UtilImg._

    val ipsFeature = ist2ips(istFeature)
    df match {
      case dfc: DecForestForClassification ⇒
        def procClassifier = {
          val (numX, numY, numFeatureZ) = UtilImg.dim(ipsFeature)
          // This one buffer is reused for every pixel. Each pixel overwrites all numFeatureZ
          // entries before the forest reads it, so it never needs clearing.
          val inputSignal = new Array[Float](numFeatureZ)

          if (genProb) {
            // One float image per label, in label-index order. For example, a forest with 3 labels
            // gives a 3-slice output stack, and slice 1 holds the probability of label 1 at each
            // pixel.
            val ipsProb = (0 until dfc.numLabel).map(_ ⇒ mk(numX, numY))

            for (i ← 0 until numX * numY) {
              for ((ipFeature, z) ← ipsFeature.zipWithIndex) inputSignal(z) = ipFeature.getf(i)
              for ((prob, labelZ) ← dfc.estimateClassProbNormalized(inputSignal).zipWithIndex)
                ipsProb(labelZ).setf(i, prob)
            }
            ipsProb.toArray: Array[ImageProcessor]
          } else {
            val ipLabel = mkRet(numX, numY) { ipLabel ⇒
              for (i ← 0 until numX * numY) {
                for ((ipFeature, z) ← ipsFeature.zipWithIndex) inputSignal(z) = ipFeature.getf(i)
                // Whatever dfc.estimate returns is stored as-is; no mapping back to annotation
                // intensities happens here.
                ipLabel.setf(i, dfc.estimate(inputSignal))
              }
            }
            Array(ipLabel): Array[ImageProcessor]
          }
        }
        ips2ist(procClassifier)
      // The regression path reuses the same per-pixel fill but writes a single estimate per pixel
      // into one image.
      case dfr: DecForestForRegression ⇒
        def procRegression = {
          val (numX, numY, numFeatureZ) = UtilImg.dim(ipsFeature)
          mkRet(numX, numY) { ipEstim ⇒
            val inputSignal = new Array[Float](numFeatureZ)
            for (i ← 0 until numX * numY) {
              for ((ipFeature, z) ← ipsFeature.zipWithIndex) inputSignal(z) = ipFeature.getf(i)
              ipEstim.setf(i, dfr.estimate(inputSignal))
            }
          }
        }
        ip2ist(procRegression)
    }
  }
}
