/*
 * Stateless object that reduces a whole stack to one processor with the library skewness routine.
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack
import ij.process._
import lpx.ijp.lib.ImgPrj.skewness
import lpx.ijp.lib.ProcStkToSli
object IntPrjSkewness extends ProcStkToSli {
  def titlePostfix = mkTitle("skew")
  def procStkToSli(ist:ImageStack):ImageProcessor = skewness(ist)
}
