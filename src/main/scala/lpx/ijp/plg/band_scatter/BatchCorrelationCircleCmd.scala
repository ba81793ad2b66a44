/*
 * Computes band-pair correlation values for each image in a list, over the image's area ROI,
 * optionally after dropping the darkest pixels from the ROI mask. For each file,
 * getMaskByDarkRemoval trims the ROI mask separately for the red-green, green-blue and blue-red
 * pairs. It does this from per-band histograms of the masked pixels, with cut-off levels from
 * calcDarkThreshold. Each trimmed mask goes to MultiRot with its matching band indices, and the
 * first entries of the results are printed as one tab-separated line per image.
 */
package lpx.ijp.plg.band_scatter

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.Util
import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.UtilRoi

object BatchCorrelationCircleCmd extends AppBase {
  // --------------------------------------------------------------------------------------------------
  override def main(args: Array[String]) {
    if (args.size != 4) usage("<darkRemoveRatio:-> <diameter> <numCircle> <imgFileList>")
    val darkRemoveRatio = Util.toDoubleWithDefault(args(0), -1.0)
    val diameter = args(1).toInt
    val numCircle = args(2).toInt

    // ------------------------------------------------------------------------------------------------
    iterFiles(args(3), 1, false, { (fn, idx, thr) =>
      val imp = BatchCorrelationSimpleCmd.openAsImgC(fn)
      val ipTgt = imp.getProcessor

      UtilRoi.getAreaRoi(imp) match {
        case None => println("%s: ROI not found".format(fn))
        case Some(_) => {
          val ipMask = UtilRoi.getMaskIp(imp)
          // Each pair needs its own mask because a pixel is dropped only when both of that pair's
          // bands are dark.
          val ipMaskRG = getMaskByDarkRemoval(imp.getProcessor, ipMask, darkRemoveRatio, Symbol("rg"))
          val ipMaskGB = getMaskByDarkRemoval(imp.getProcessor, ipMask, darkRemoveRatio, Symbol("gb"))
          val ipMaskBR = getMaskByDarkRemoval(imp.getProcessor, ipMask, darkRemoveRatio, Symbol("br"))

          val (corrRG, nPixs) = new MultiRot(0, 1, "", diameter, 360.0, numCircle, ipTgt, ipMaskRG, false, false).integrateResultsFromPatch
          val (corrGB, _) = new MultiRot(1, 2, "", diameter, 360.0, numCircle, ipTgt, ipMaskGB, false, false).integrateResultsFromPatch
          val (corrBR, _) = new MultiRot(2, 0, "", diameter, 360.0, numCircle, ipTgt, ipMaskBR, false, false).integrateResultsFromPatch

          // The pixel count comes from the red-green run only.
          println("%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s".format(fn, darkRemoveRatio, diameter, numCircle, nPixs(0), corrRG(0), corrGB(0), corrBR(0)))
        }
      }
    })
  }

  // --------------------------------------------------------------------------------------------------
  private def getMaskByDarkRemoval(ipSrc: ImageProcessor, ipMask: ImageProcessor, removeRatio: Double, bands: Symbol): ImageProcessor = {
    // A ratio of zero or below returns the ROI mask object itself, so all three pairs then share
    // one uncut mask.
    if (removeRatio <= 0.0)
      ipMask
    else {
      val (ipR, ipG, ipB) = ImgC.split(ipSrc)
      val histR = Array.ofDim[Int](256)
      val histG = Array.ofDim[Int](256)
      val histB = Array.ofDim[Int](256)
      (0 until ipSrc.getPixelCount).foreach { i =>
        if (ipMask.get(i) != 0) {
          histR(ipR.get(i)) += 1
          histG(ipG.get(i)) += 1
          histB(ipB.get(i)) += 1
        }
      }

      val thrR = calcDarkThreshold(histR, removeRatio)
      val thrG = calcDarkThreshold(histG, removeRatio)
      val thrB = calcDarkThreshold(histB, removeRatio)

      // The copy keeps the input mask intact for the next band pair's call.
      val ipMaskRet = ipMask.duplicate

      bands match {
        // Pixels at or below both thresholds are cleared, so ties at the cut-off bin can remove
        // more than the requested share.
        case Symbol("rg") => (0 until ipR.getPixelCount).foreach { i => if (ipMask.get(i) != 0 && ipR.get(i) <= thrR && ipG.get(i) <= thrG) ipMaskRet.set(i, 0) }
        case Symbol("gb") => (0 until ipR.getPixelCount).foreach { i => if (ipMask.get(i) != 0 && ipG.get(i) <= thrG && ipB.get(i) <= thrB) ipMaskRet.set(i, 0) }
        case Symbol("br") => (0 until ipR.getPixelCount).foreach { i => if (ipMask.get(i) != 0 && ipB.get(i) <= thrB && ipR.get(i) <= thrR) ipMaskRet.set(i, 0) }
      }

      ipMaskRet
    }
  }

  // first bin at which the cumulative count reaches the share of pixels to remove
  private def calcDarkThreshold(hist: Array[Int], removeRatio: Double): Int = {
    val sum = hist.sum
    var acc = 0
    // The target count is clamped to the range 0 to sum. For example, 100 masked pixels at ratio
    // 0.1 give 10. If bin 0 holds 4 and bin 3 holds 8, the running total first reaches 10 at bin
    // 3, which is returned.
    val removePixNum = math.round(math.max(math.min(sum * removeRatio, sum), 0.0)).toInt
    for (i <- 0 until hist.length) {
      if (hist(i) > 0) {
        acc += hist(i)

        if (acc >= removePixNum)
          return i
      }
    }

    // Reached only when every bin is empty, that is, when the mask selected no pixels.
    255
  }
}
