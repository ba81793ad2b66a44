/*
 * For each ROI, unwraps the cropped image into polar form with radii from 0 to half the crop
 * diagonal and angles over 0–360 degrees. The Extractor traces a path through that image, and the
 * filled area below the path is mapped back to Cartesian space. The result is thresholded at 0 and
 * inserted into a new 8-bit image at the ROI's bounding-box position.
 */
package lpx.ijp.plg.dyn_prg_seg

import ij.gui.Roi
import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ProcSliRoisToStk
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.shortest_path.Extractor
import lpx.ijp.plg.polar.Polar

class PolarSeg(rois: Array[Roi]) extends ProcSliRoisToStk {
  private val ext = new Extractor(1, true, false)
  override def titlePostfix = "pdps"
  override def getRois = rois

  override def procSliRoiToSli(
    ipWhole: ImageProcessor, ipCrop: ImageProcessor, roi: Roi
  ): ImageProcessor = {

    Img8.mkRet(ipWhole) { ipDst =>
      val rec = roi.getBounds
      ipDst.insert(procCroppedSil(ipCrop), rec.x, rec.y)
    }
  }

  private def procCroppedSil(ip: ImageProcessor): ImageProcessor = {

    val (numX, numY) = UtilImg.dim(ip)
    val (polar, ipPolar) = toPolar(ip)

    val ipCont = {
      val ipTraced = ext.procSli(ipPolar).mkFilledByteIp(255, true)
      polar.revProcSli(ipTraced, numX, numY)
    }

    Img8.PixelWise.thrHigh(0f, ipCont)
  }

  private def toPolar(ip: ImageProcessor): (Polar, ImageProcessor) = {
    val (numX, numY) = UtilImg.dim(ip)
    val imgMaxRadius = math.hypot(numX, numY) / 2
    val usedStartRadius = 0.0
    val usedDeltaRadius = 1.0
    // One radian divided by the largest radius, converted to degrees, keeps the angular step at
    // about one pixel of arc at the rim; a 100×100 crop gives a radius of 70.71 and a step of
    // about 0.81°.
    val usedDeltaTheta = (1.0 / imgMaxRadius).toDegrees

    val p = new Polar(
      usedStartRadius, imgMaxRadius, usedDeltaRadius,
      0, 360, usedDeltaTheta,
      numX, numY)
    (p, p.procSli(ip))
  }
}
