package lpx.ijp.plg.ann_files

import java.awt.Rectangle

import ij.ImagePlus
import ij.process.ImageProcessor

/**
 * Lazy vals cache dim and locXy on first access; a whole-window label yields Rectangle(0, 0, 1,
 * 1).
 */
trait Ann {
  def addToRoiMgr(): Unit
  def strForSave: String

  def getIp(imp: ImagePlus): ImageProcessor

  /** Returns the width and height dimensions of the annotation */
  def dim: (Int, Int)

  /** Returns the width dimension of the annotation */
  lazy val numX: Int = dim._1

  /** Returns the height dimension of the annotation */
  lazy val numY: Int = dim._2

  /** Returns the location of the annotation */
  def locXy: (Int, Int)

  /** Returns the horizontal location of the annotation */
  lazy val locX: Int = locXy._1

  /** Returns the vertical location of the annotation */
  lazy val locY: Int = locXy._2

  /** Returns the bounds of the annotation as a java rectangle */
  lazy val javaRect: Rectangle = 
    new Rectangle(locX, locY, numX, numY)
}
