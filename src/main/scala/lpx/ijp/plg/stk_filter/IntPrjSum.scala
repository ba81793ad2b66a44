/*
 * Collapses an ImageStack into one ImageProcessor through ImgPrj.procStk with sum, tagging titles
 * via mkTitle("sum").
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack
import ij.process._
import lpx.ijp.lib._
import lpx.ijp.lib.ImgPrj._

object IntPrjSum extends ProcStkToSli {

  def titlePostfix = mkTitle("sum")
  def procStkToSli(ist: ImageStack): ImageProcessor = ImgPrj.procStk(ist, sum)

}
