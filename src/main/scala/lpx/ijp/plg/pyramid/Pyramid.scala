/*
 * Maps each overlay and reconstruction mode to a title suffix and to the matching Half or Lapl
 * stack routine. The Boolean argument picks a filled or a point overlay for Half, and a zoomed or
 * an unscaled overlay for Lapl.
 */
package lpx.ijp.plg.pyramid

import ij.ImageStack
import lpx.ijp.lib._

class Pyramid(mode: Symbol, wantLv: Int) extends ProcStk {
  def titlePostfix: String = mode match {
    case 'halfOverlay        => "hfOv"
    case 'halfOverlayPoint   => "hfOvp"
    case 'laplOverlay        => "lpOv"
    case 'laplOverlayNonZoom => "lvOvnz"
    case 'laplReconst        => "lpRec"
  }

  def procStk(ist: ImageStack) = mode match {
    case 'halfOverlay        => Half.procStkOverlay(ist, wantLv, true)
    case 'halfOverlayPoint   => Half.procStkOverlay(ist, wantLv, false)
    case 'laplOverlay        => Lapl.procStkOverlay(ist, wantLv, true)
    case 'laplOverlayNonZoom => Lapl.procStkOverlay(ist, wantLv, false)
    case 'laplReconst        => Lapl.procStkReconst(ist, wantLv)
  }
}
