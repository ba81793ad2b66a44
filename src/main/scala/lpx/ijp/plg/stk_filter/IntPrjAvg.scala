/*
 * Collapses an ImageStack into one ImageProcessor through ImgPrj.procStk with avg, tagging titles
 * via mkTitle("avg").
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack
import ij.process._
import lpx.ijp.lib._
import lpx.ijp.lib.ImgPrj._

object IntPrjAvg extends ProcStkToSli {

  def titlePostfix = mkTitle("avg")
  def procStkToSli(ist: ImageStack): ImageProcessor = ImgPrj.procStk(ist, avg)

}
