/*
 * Turns one slice into a stack holding one output slice per ROI. Each ROI's crop and the whole
 * slice go to procSliRoiToSli, and the ROIs are run in parallel.
 */
package lpx.ijp.lib

import Util._

import ij.ImageStack
import ij.gui.Roi
import ij.process.ImageProcessor

trait ProcSliRoisToStk extends ProcSliToStk {
  def getRois: Array[Roi]
  def procSliRoiToSli
  (ipWhole: ImageProcessor, ipCrop: ImageProcessor, roi: Roi): ImageProcessor

  def procSliToStk(ip: ImageProcessor) = {
    val rois = this.getRois
    // Indexed by ROI position, so each parallel worker writes its own cell and the output order
    // matches getRois.
    val ipsDst = new Array[ImageProcessor](rois.length)
    parallelForeach(rois)((roi: Roi, idx: Int, thr: Int) => {
      // Only worker 0 updates the status line.
      if(thr == 0) UtilIj.showStatus(f"${idx+1}/${rois.size}")

      val ipCrop: ImageProcessor = ImgA.cropByRoi(ip, roi, false)
      ipsDst(idx) = procSliRoiToSli(ip, ipCrop, roi)
    })
    UtilImg.ips2ist(ipsDst)
  }

  def apply
  (ipWhole: ImageProcessor, ipCrop: ImageProcessor, roi: Roi): ImageProcessor =
    procSliRoiToSli(ipWhole, ipCrop, roi)
}
