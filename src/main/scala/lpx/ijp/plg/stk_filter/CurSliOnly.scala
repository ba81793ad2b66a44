/*
 * Reduces a stack to one slice by ignoring the stack and returning a copy of the processor given
 * at construction.
 */
package lpx.ijp.plg.stk_filter

import lpx.ijp.lib.Util.AppBase
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcStkToSli
import lpx.ijp.lib.ProcBase
import lpx.ijp.lib.ProcTitler

class CurSliOnly(ip: ImageProcessor) extends ProcTitler
with AppBase with ProcBase with ProcStkToSli {
  def titlePostfix = mkTitle("cs")
  def procStkToSli(ist: ImageStack): ImageProcessor =
    ip.duplicate()
}
