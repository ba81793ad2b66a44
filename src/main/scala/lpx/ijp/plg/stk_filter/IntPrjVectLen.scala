/*
 * Stateless object that reduces a whole stack to one processor with the library vectLen routine.
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack
import ij.process._
import lpx.ijp.lib.ImgPrj._
import lpx.ijp.lib.ProcStkToSli
object IntPrjVectLen extends ProcStkToSli {
  def titlePostfix = mkTitle("vectLen")
  def procStkToSli(ist:ImageStack):ImageProcessor = vectLen(ist)
}
