/*
 * Plug-in class whose config passes its argument string unchanged to Ijp.config from dyn_prg_seg.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.dyn_prg_seg.Ijp

final class LpxDynPrgSeg extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
