/*
 * Collapses an ImageStack into one ImageProcessor through ImgPrj.procStk with sd, tagging titles
 * via mkTitle("sd").
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack
import ij.process._
import lpx.ijp.lib._
import lpx.ijp.lib.ImgPrj._

object IntPrjSd extends ProcStkToSli {

  def titlePostfix = mkTitle("sd")
  def procStkToSli(ist: ImageStack): ImageProcessor = ImgPrj.procStk(ist, sd)

}
