/*
 * For each target slice, builds a regression table from every pixel, with all feature values plus
 * the target intensity. It then trains a forest, optionally writes the table and forest, and
 * applies that forest back to the same feature stack to produce the estimate image.
 */
package lpx.ijp.plg.supervised_seg

import ij.ImagePlus
import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.lib.supl.{ Attr, Arff, AttrNumeric, DecForestBuilderParam, DecForestForRegression }

/**
 * make a regression forest from teaching_image & feature_image
 */
final class MkRegressionForest(impFeature: ImagePlus
  , dfbp: DecForestBuilderParam
  , saveArffFilename: Option[String]
  , saveForestFilename: Option[String])
    extends ProcSliToSli {
  override def titlePostfix = mkTitle("ss", impFeature.getTitle)
  override def procSliToSli(ipTarget: ImageProcessor) = {
    import UtilImg._
    val arff = mkArff(ipTarget)
    saveArffFilename.foreach { f ⇒ arff.writeFile(f) }

    // Throws ClassCastException if the builder returns a different forest type; Ijp requests
    // regression scoring for this mode.
    val df = dfbp.build(arff).asInstanceOf[DecForestForRegression]
    saveForestFilename.foreach { f ⇒ df.save(f) }

    // With genProb false, a regression forest yields a one-slice stack, and head extracts that
    // image.
    ist2ips(new ApplyForest(df, false).procStk(impFeature.getStack)).head
  }
  private def mkArff(ipTarget: ImageProcessor) = {
    import UtilImg._

    val ipsFeature = imp2ips(impFeature)
    require(sameDim(ipTarget, ipsFeature.head), "dimension mismatch")

    val (numX, numY, featureDim) = dim(ipsFeature)
    val attrs = new Array[Attr](featureDim + 1)
    for (i ← 0 until featureDim) attrs(i) = new AttrNumeric(i.toString)
    attrs(featureDim) = new AttrNumeric("target")

    // Every pixel becomes a row, with no ignored value, unlike the classification path that skips
    // zero labels.
    val valLines =
      (for (i ← 0 until numX * numY)
        yield {
        val arr = new Array[Float](featureDim + 1)
        for ((ipFeature, z) ← ipsFeature.zipWithIndex)
          arr(z) = ipFeature.getf(i)
        arr(featureDim) = ipTarget.getf(i)
        arr
      }).toArray

    new Arff("teach", attrs, valLines)
  }
}
