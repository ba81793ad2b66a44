/*
 * ImageJ plugin: needs a grayscale image with a point selection, asks for connectivity, then
 * builds the monotonic filter from those points.
 */
package lpx.ijp.plg.monotonic

import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilRoi

import ij.gui.PointRoi

object Ijp extends LpxPlugIn {
  
  /**
   * Defaults to 4-connected neighbours.
   */
  private val connect4 = arg("connect4", true)
  
  def config(argStr: String): Option[() => Any] = runWithGray { imp =>
    UtilRoi.getPointRoi(imp) match {
      case Some(roi) => {
        require(UtilRoi.isPoint(roi))
        
        input(connect4, overwrite)
        new Monotonic(connect4(), roi.asInstanceOf[PointRoi])
      }
      // With no point selection the plugin fails instead of choosing seeds.
      case None => throw new IllegalArgumentException("Point selections required")
    }
  }
  
}
