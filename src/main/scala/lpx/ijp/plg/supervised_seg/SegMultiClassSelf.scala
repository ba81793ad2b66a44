/*
 * Trains an estimator with machine on the slice's own nonzero labeled pixels and the feature
 * images, then labels every pixel with the original annotation intensities.
 */
package lpx.ijp.plg.supervised_seg

import ij.ImagePlus
import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.lib.supl._

final class SegMultiClassSelf(impFeature: ImagePlus, machine: Arff ⇒ Estimator) extends ProcSliToSli {
  override def titlePostfix = mkTitle("ss", impFeature.getTitle)
  override def procSliToSli(ip: ImageProcessor) = {
    new SemiSupervisedData(ip, UtilImg.imp2ips(impFeature)).classifyByEstimatorBuilder(machine)
  }
}
