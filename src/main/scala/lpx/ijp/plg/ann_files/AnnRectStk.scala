/*
 * A rectangle annotation on one stack slice, which can be added as an ROI, saved as a "rectz" line
 * or cropped out as its own image.
 */
package lpx.ijp.plg.ann_files

import ij.process.ImageProcessor
import ij.gui.Roi
import ij.ImagePlus
import lpx.ijp.lib.UtilRoiMgr

case class AnnRectStk(x: Int, y: Int, z: Int, width: Int, height: Int) extends Ann {

  def addToRoiMgr() {
    val roi = new Roi(x, y, width, height)
    UtilRoiMgr.setName(roi, z)
    UtilRoiMgr.addRoi(roi)
  }

  def strForSave: String = "rectz %s %s %s %s %s".format(x, y, z, width, height)

  def getIp(imp: ImagePlus): ImageProcessor = {
    // z is zero-based, but ImageJ stack indices start at 1, so z=0 reads processor 1.
    val ip = imp.getStack.getProcessor(z + 1)
    ip.setRoi(x, y, width, height)
    ip.crop
  }

  def dim: (Int, Int) = (width, height)

  def locXy: (Int, Int) = (x, y)
}
