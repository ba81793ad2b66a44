package lpx.ijp.plg.ann_files

import ij.ImagePlus
import ij.process.ImageProcessor

/** Labels the whole IJ window. */
case class AnnLabel(label: Int) extends Ann {
  def addToRoiMgr(): Unit = () // do nothing
  def strForSave: String = f"label $label"
  
  /**
   * The label covers the whole window, so the full processor is returned rather than a cropped
   * region.
   */
  def getIp(imp: ImagePlus): ImageProcessor = imp.getProcessor

  /** Returns the width and height dimensions of the annotation */
  def dim = (1, 1)

  /** Returns the location of the annotation */
  def locXy = (0, 0)
}
