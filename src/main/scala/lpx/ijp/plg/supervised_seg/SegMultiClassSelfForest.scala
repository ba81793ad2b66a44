/*
 * Forest variant of self-segmentation: teaching data from the slice's nonzero pixels trains a
 * classification forest. The ARFF and forest are optionally saved, and the result is either a
 * label image or a per-label probability stack.
 */
package lpx.ijp.plg.supervised_seg

import ij.ImagePlus
import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.lib.supl.{ DecForestBuilderParam, DecForestForClassification }

/**
 * segment a multi-class image based on label data of the image itself using decision forest
 */
final class SegMultiClassSelfForest(impFeature: ImagePlus
  , dfbp: DecForestBuilderParam
  , saveArffFilename: Option[String]
  , saveForestFilename: Option[String]
  , genProb: Boolean)
    extends ProcSliToStk {
  override def titlePostfix = mkTitle("ss", impFeature.getTitle)
  override def procSliToStk(ip: ImageProcessor) = {
    import UtilImg._
    val ssd = new SemiSupervisedData(ip, imp2ips(impFeature))
    saveArffFilename.foreach { f ⇒ ssd.teachArff.writeFile(f) }

    // Throws ClassCastException unless the builder yields a classification forest.
    val df = dfbp.build(ssd.teachArff).asInstanceOf[DecForestForClassification]
    saveForestFilename.foreach { f ⇒ df.save(f) }

    // Probability slices follow label-index order, which is the first-seen order of annotation
    // intensities.
    if (genProb) ips2ist(ssd.genProbIpsByProbEstimator(df))
    else ip2ist(ssd.classifyByEstimator(df))
  }
}
