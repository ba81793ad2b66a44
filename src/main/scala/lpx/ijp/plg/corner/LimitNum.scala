/*
 * Reduces the stack to n peaks. It picks peaks, keeps n of them with Sort.sortStk, and redraws
 * them with their values from the input stack.
 */
package lpx.ijp.plg.corner

import ij.ImageStack
import lpx.ijp.lib.ProcStk
import lpx.ijp.plg.peak.Draw
import lpx.ijp.plg.peak.Pick
import lpx.ijp.plg.peak.Sort

final class LimitNum(n:Int) extends ProcStk {
  def titlePostfix = mkTitle("ln", n)
  def procStk(ist: ImageStack) = {
    Draw.genIstOrigVal(Sort.sortStk(Pick.procStk(ist, false, false, -1)._1, n), ist)
  }
}
