/*
 * An annotation holding the frame size and slice count, with an ROI covering the whole frame,
 * saved as a "size" line.
 */
package lpx.ijp.plg.ann_files

import ij.process.ImageProcessor
import ij.gui.Roi
import ij.ImagePlus
import lpx.ijp.lib.UtilRoiMgr

case class AnnSize(width: Int, height: Int, slices: Int) extends Ann {

  def addToRoiMgr() {
    val roi = new Roi(0, 0, width, height)
    // Passes slices - 1 so the name uses the same zero-based slice numbering that AnnRectStk
    // passes to setName.
    UtilRoiMgr.setName(roi, slices - 1)
    UtilRoiMgr.addRoi(roi)
  }

  def strForSave: String = "size %s %s %s".format(width, height, slices)

  def getIp(imp: ImagePlus): ImageProcessor = {
    // Copies the whole slice numbered slices, which is one-based like other ImageJ stack indices.
    imp.getStack.getProcessor(slices).duplicate
  }

  def dim: (Int, Int) = (width, height)

  def locXy: (Int, Int) = (0, 0)
}
