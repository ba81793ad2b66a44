/*
 * Describes a rectangular annotation that can be added to the ROI manager, written as a text line,
 * or cut out of an image as a separate processor.
 */
package lpx.ijp.plg.ann_files

import ij.{ ImagePlus }
import ij.gui.Roi
import ij.process.ImageProcessor
import lpx.ijp.lib.UtilRoiMgr

case class AnnRectSli(x: Int, y: Int, width: Int, height: Int) extends Ann {

  def addToRoiMgr(): Unit =
    UtilRoiMgr.addRoi(new Roi(x, y, width, height))
  
  def strForSave: String = 
    "rect %s %s %s %s".format(x, y, width, height)
    
  def getIp(imp: ImagePlus): ImageProcessor = {
    val ip = imp.getProcessor
    // The ROI stays set on the image's own processor after cropping.
    ip.setRoi(x, y, width, height)
    ip.crop()
  }

  def dim: (Int, Int) = (width, height)

  def locXy: (Int, Int) = (x, y)

}
