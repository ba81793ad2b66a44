/*
 * Turns (x, y) pairs into an ImageJ point selection.
 */
package lpx.ijp.plg.monotonic

import ij.gui.PointRoi

object Common {
  
  def xys2pointRoi(xys: Seq[(Int, Int)]): PointRoi = {
    val (xs, ys) = xys.toArray.unzip
    
    new PointRoi(xs, ys, xs.size)
  }
  
}
