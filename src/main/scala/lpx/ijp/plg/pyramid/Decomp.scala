/*
 * Runs the Half or Lapl decomposition that the mode selects on the whole stack, then shows the
 * result under a title with the level count used and, for Lapl, laplA.
 */
package lpx.ijp.plg.pyramid

import ij.{ ImagePlus, ImageStack }
import lpx.ijp.lib._

class Decomp(mode: Symbol, wantLv: Int, laplA: Double) extends ProcNotShow {
  def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit = {
    val (stack, title) = mode match {
      case 'halfDecomp =>
        val (stack, lv) = Half.procStkDecomp(ist, wantLv)
        (stack, "hfDec%s".format(lv))
      case 'laplDecomp =>
        val (stack, lv) = Lapl.procStkDecomp(ist, wantLv, laplA)
        (stack, "lpDec%s-%s".format(lv, laplA))
    }
    show(stack, imp, lpl, title)
  }
}
