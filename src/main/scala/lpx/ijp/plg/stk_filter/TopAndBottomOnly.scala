/*
 * Keeps only the first and last slices of a stack, with their titles, as a new two-slice stack.
 */
package lpx.ijp.plg.stk_filter

import lpx.ijp.lib.Util.AppBase
import ij.ImageStack
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.ProcBase
import lpx.ijp.lib.ProcTitler
import lpx.ijp.lib.UtilImg

object TopAndBottomOnly extends ProcTitler
with AppBase with ProcBase with ProcStk {
  def titlePostfix = mkTitle("tb")
  def procStk(ist: ImageStack): ImageStack = {
    val ips = UtilImg.ist2ips(ist)
    val titles = UtilImg.ist2titles(ist)
    // A single-slice stack yields that slice twice.
    UtilImg.ips2ist(Array(ips.head,ips.last),
      Array(titles.head,titles.last))
  }
}
