/*
 * Stateless object that reduces a whole stack to one processor with the library kurtosis routine.
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack
import ij.process._
import lpx.ijp.lib.ImgPrj.kurtosis
import lpx.ijp.lib.ProcStkToSli
object IntPrjKurtosis extends ProcStkToSli {
  def titlePostfix = mkTitle("kurt")
  def procStkToSli(ist:ImageStack):ImageProcessor = kurtosis(ist)
}
