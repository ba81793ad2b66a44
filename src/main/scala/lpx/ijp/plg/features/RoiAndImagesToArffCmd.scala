/*
 * Command-line tool that turns one image and a zip of annotated ROIs into an ARFF table with one
 * row per ROI. main reads five arguments, opens the image as an array of processors and loads the
 * ROIs, then passes them to apply. For each ROI, apply extracts features from the processor picked
 * by the ROI's z index, within the ROI's bounds. It then appends the ROI's annotation as a nominal
 * class or, for regression, a numeric score. main writes the returned table to the destination
 * path.
 */
package lpx.ijp.plg.features

import ij.gui.Roi
import ij.process.ImageProcessor
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoi
import lpx.ijp.lib.UtilRoiMgr
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.Attr
import lpx.ijp.lib.supl.AttrNominal
import lpx.ijp.lib.supl.AttrNumeric

object RoiAndImagesToArffCmd extends Util.AppBase {

  /** Extract features to ARFF.
   *
   */
  def main(args: Array[String]): Unit = {
   if (args.length != 5) {
     usage("<isRegression:false> " +
           "<dst arff> " +
           "<src image> " +
           "<roi.zip with annotation> " +
           "<feature set>\n" +
           "feature set: " + Common.featureSetsNames.mkString(" "))
   }

   val isRegression = Util.toBooleanWithDefault(args(0), false)
   val dstArff      = args(1)
   val ips          = UtilImg.openAsIpsOrRaise(args(2))
   val rois         = UtilRoi.loadRoisetZip(args(3))
   val feature      = Common.str2featureSet(args(4))

   apply(isRegression, ips, rois, feature)
     .writeFile(dstArff)
  }

  private def apply(isRegression: Boolean, ips: Array[ImageProcessor], rois: Array[Roi], feature: FeatureBase): Arff = {

   // output nominal classes or numeric score (for regression)
   val lastAttr: Attr = {
    // The nominal class values are the distinct annotations, kept in the order the ROIs first show
    // them.
    if (isRegression) new AttrNumeric("score")
    else new AttrNominal("class", rois.map(UtilRoiMgr.roi2ann).distinct)
   }

   val lines: Array[Array[Float]] =
    for (roi <- rois) yield {
     // roi2z(roi).get fails for a ROI without a z index, and the z value indexes ips directly.
     val inputFields = feature.extractWithoutXy(ips(UtilRoiMgr.roi2z(roi).get), Some(roi.getBounds))
                              .values.toArray: Array[Float]

     val output =
      // In regression mode every annotation must parse as a float, or toFloat throws.
      if (isRegression) UtilRoiMgr.roi2ann(roi).toFloat
      else              lastAttr.parseFld(UtilRoiMgr.roi2ann(roi))

     inputFields ++ Array(output)
    }

   // The attribute count comes from the first row, so an empty ROI set must stop here before head
   // is called.
   require(lines.nonEmpty)
   val attrs: Array[Attr] = Util.accArr[Attr] {acc =>
    // For example, a first row of 11 values gives 10 numeric attributes, feature0 to feature9,
    // followed by the class or score attribute.
    val nInput = lines.head.length - 1
    for (i <- 0 until nInput)
     acc += new AttrNumeric(f"feature$i%s")

    acc += lastAttr
   }

   new Arff("RoiAndImagesToArffCmd", attrs, lines)
  }
}
