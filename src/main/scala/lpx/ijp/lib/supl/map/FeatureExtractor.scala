/*
 * Builds a labelled feature corpus from images by reading point positions from an ROI zip, an
 * optional label image stack and a feature image stack, and taking the feature set named on the
 * command line. For each point it crops a square window of cropSize centred on (x, y) in slice z
 * of the feature stack and runs the feature set on it. It pairs the result with the label pixel at
 * the same position, and all points go to Extracted.saveArffArfiFiles under the given base name.
 */
package lpx.ijp.lib.supl.map

import lpx.ijp.lib.Util
import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.features.{Common => CommonFtr}
import lpx.ijp.plg.features.FeatureBase
import java.awt.Rectangle

/** corpus preparation: feature extraction from images, with labels */
object FeatureExtractor extends Util.AppBase {

   def main(args: Array[String]) {
      // All six arguments are positional, so any other count stops with the usage text before
      // anything is opened.
      if (args.length != 6) usage(Seq(
         "<roiZip> <labelImg|-> <featureImg> <featureName> <cropSize> <dstFileBase>",
         "featureName: %s".format(CommonFtr.featureSetsNames.mkString(" ")),
         "dstFileBase: foo -> foo.arff + foo.arfi"
      ).mkString("\n"))

      // ---- args ----
      val xyzArr           = MultiPointsRoi.fileToXyzArr(args(0))
      // A single dash skips the label stack, and every point then gets label -1.
      val optIpsLabel      = args(1) match {
         case "-"          => None
         case labelFile => Some(UtilImg.openAsIpsOrRaise(labelFile))
      }
      val ipsFeature       = UtilImg.openAsIpsOrRaise(args(2))
      val featureSet       = CommonFtr.str2featureSet(args(3))
      val cropSize         = args(4).toInt
      val dstFileBase      = args(5)

      // ---- process ----
      process(xyzArr, optIpsLabel, ipsFeature, featureSet, cropSize, dstFileBase)
   }

   private def process(xyzArr: Array[(Int, Int, Int)],
                       optIpsLabel: Option[Array[ImageProcessor]],
                       ipsFeature: Array[ImageProcessor],
                       featureSet: FeatureBase, cropSize: Int,
                       dstFileBase: String) {
      // Only the X and Y extents are needed to bounds-check the crop; the slice index comes from
      // each point.
      val (numX, numY, /*numZ*/ _) = UtilImg.dim(ipsFeature)
      val minDelta = cropSize / 2
      val extracteds = (for ((x, y, z) <- xyzArr) yield {
         val label = optIpsLabel match {
            // The label pixel is read as a float and rounded to an integer class.
            case Some(ipsLabel) => ipsLabel(z).getf(x, y).round
            case None => -1
         }
         val ftrVector = {
            val (x0, y0) = (x - minDelta, y - minDelta)
            val (x1, y1) = (x0 + cropSize, y0 + cropSize)
            // Worked example: cropSize 5 gives minDelta 2, so x = 2 gives x0 = 0 and x1 = 5. That
            // point is kept only when numX is at least 6; points failing any bound keep a None
            // vector but are still written.
            if (x0 >= 0 && y0 >= 0 && x1 < numX && y1 < numY) {
               val rect    = new Rectangle(x0, y0, cropSize, cropSize)
               val res = featureSet.extract(ipsFeature(z), Some(rect))
               // the first two elements of `Result.values` are dropped
               Some(res.values.drop(2).toArray)
            } else None
         }
         new Extracted(x, y, z, ftrVector, label)
      }).toArray
      Extracted.saveArffArfiFiles(extracteds, dstFileBase)
   }
}
