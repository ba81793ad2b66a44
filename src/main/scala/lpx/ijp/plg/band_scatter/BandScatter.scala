/*
 * Counts co-occurring band values of color images into 256x256 scatter images. procStk picks
 * slices and masks by measureUnit, analyzeColorProcessor splits each image into bands and chooses
 * pairs, and analyzeIpPair counts one pair. Titled results form a new stack, optionally also
 * passed to CorrelationDrawer.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.ImgC
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.RoiZ
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoi
import lpx.ijp.plg.roi_util.Painter

import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor

import Common.mkBandsStr

class BandScatter(
  bandX: Int, bandY: Int, measureUnit :Symbol, impCur: ImagePlus, ipMask: ImageProcessor, andCorrelation: Boolean, winTitle: String,
  dispLinePlot: Boolean
) extends ProcStk {
  private val bandsStr = mkBandsStr(bandX, bandY)

  def titlePostfix: String = mkTitle(bandsStr, measureUnit)

   def procStk(ist: ImageStack): ImageStack = {
    val ips = UtilImg.ist2ips(ist)
    val (w, h, nz) = UtilImg.dim(ist)

    val istDst =
      UtilImg.genIst(acc => {

        // Titles must follow analyzeColorProcessor's pair order: one result gets the band string,
        // three get RG, GB and BR, and any other count fails the require.
        def addToAcc(ipsDst: Array[ImageProcessor], sliceTitlePostfix: String) = {
          if (ipsDst.size == 1) {
            acc += ((ipsDst.head, bandsStr + sliceTitlePostfix))
          } else {
            require(ipsDst.size == 3, "ipsDst.size must be 1 or 3")
            acc += ((ipsDst(0), "RG" + sliceTitlePostfix))
            acc += ((ipsDst(1), "GB" + sliceTitlePostfix))
            acc += ((ipsDst(2), "BR" + sliceTitlePostfix))
          }
        }

        measureUnit match {
          case 'slice =>
            for ((ip, z) <- ips.zipWithIndex) {
              val ipsDst = analyzeColorProcessor(ip, None)
              addToAcc(ipsDst, "-" + z)
            }
          // Uses only impCur's current processor and its ROI mask, not the slices in ips, so only
          // one result set comes out.
          case 'curRoiForSlice =>
            val ipsDst = analyzeColorProcessor(impCur.getProcessor(), Some(UtilRoi.getMaskIp(impCur)))
            addToAcc(ipsDst, "")
          case 'curRoiForStk =>
            val optIpMask = Some(UtilRoi.getMaskIp(impCur))
            for ((ip, z) <- ips.zipWithIndex) {
              val ipsDst = analyzeColorProcessor(ip, optIpMask)
              addToAcc(ipsDst, "-" + z)
            }
          case 'roiMgr =>
            // Each manager ROI is painted into a mask sized like the first slice and applied to
            // its own slice rz.z.
            for ((rz, roiIdx) <- RoiZ.mgrAll.zipWithIndex) {
              val ipMaskFromRoi = (new Painter(Array(rz))).mask(ips.head)
              val ipsDst = analyzeColorProcessor(ips(rz.z), Some(ipMaskFromRoi))
              addToAcc(ipsDst, "-Z" + rz.z + "-" + roiIdx)
            }
          case 'useMask =>
            val ipsDst = analyzeColorProcessor(impCur.getProcessor(), Some(ipMask))
            addToAcc(ipsDst, "")
        }
      })
    //end of val istDst =

    if (andCorrelation)
      // Drawing is a side effect, and the same stack is returned either way.
      new CorrelationDrawer(winTitle + "_" + titlePostfix, dispLinePlot).procAndDraw(istDst)
    istDst
  }

  private def analyzeColorProcessor(ip: ImageProcessor, ipMaskOpt: Option[ImageProcessor]): Array[ImageProcessor] = {
    val ips = ImgC.splitToIpArr(ip)

    // bandX 3 selects all three cyclic pairs, and bandY is then ignored.
    if (bandX == 3) { // RGB image: 0 -> R, 1 -> G, 2 -> B
      Array(
        analyzeIpPair(ips(0), ips(1), ipMaskOpt),
        analyzeIpPair(ips(1), ips(2), ipMaskOpt),
        analyzeIpPair(ips(2), ips(0), ipMaskOpt)
      )
    } else {
      Array(analyzeIpPair(ips(bandX), ips(bandY), ipMaskOpt))
    }
  }

  private def analyzeIpPair(ipX: ImageProcessor, ipY: ImageProcessor, ipMaskOpt: Option[ImageProcessor]): ImageProcessor = {
    // Each included pixel adds 1 at (X value, Y value); for example X 10.4 and Y 300 round and
    // clamp to cell (10, 255). The mask is read at the same linear index, with nonzero meaning
    // included.
    ImgF.mkRet(256, 256, ipDst => {
      val nPixels = ipX.getPixelCount()
      assert(nPixels == ipY.getPixelCount(), "pixel count mismatch")
      for (i <- 0 until nPixels) {
        if (ipMaskOpt.isEmpty || ipMaskOpt.get.get(i) != 0) {
          // pixel values clamped to the 0..255 scatter axis
          val i1 = ipX.getf(i).round.max(0).min(255)
          val i2 = ipY.getf(i).round.max(0).min(255)
          ipDst.setf(i1, i2, ipDst.getf(i1, i2) + 1f)
        }
      }
    })
  }
}
