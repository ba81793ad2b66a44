/*
 * Clamps each negative pixel of a slice to zero in place, reading and writing floats by flat
 * index, so -3.5 becomes 0 and 2.0 stays.
 */
package lpx.ijp.plg.filter_pt

import lpx.ijp.lib.ProcBase
import lpx.ijp.lib.ProcInSitu
import lpx.ijp.lib.ProcTitler
import ij.process.ImageProcessor

object CutNegative extends ProcTitler with ProcBase with ProcInSitu {

  override def titlePostfix = mkTitle("cutNeg")

  override def procSliInSitu(ip: ImageProcessor) {
    (0 until ip.getPixelCount) foreach {
      iPxl => 
        if (ip.getf(iPxl) < 0f) ip.setf(iPxl, 0f)
    }
  }
}
