package lpx.ijp.plg.ann_files

import ij.ImagePlus
import ij.process.ImageProcessor

/** Labels the whole IJ window and assigns a probability to that label. */
case class AnnLabelProb(label: Int, prob: Double) extends Ann {
  def addToRoiMgr(): Unit = () // do nothing
  /**
   * With no format spec the values print as they are, e.g. "labelp 2 0.75", which AnnBase.apply
   * parses back.
   */
  def strForSave: String = f"labelp $label $prob"
  
  def getIp(imp: ImagePlus): ImageProcessor = imp.getProcessor

  /** Returns the width and height dimensions of the annotation */
  def dim = (1, 1)

  /** Returns the location of the annotation */
  def locXy = (0, 0)
}
