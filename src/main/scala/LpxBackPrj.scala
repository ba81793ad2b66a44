/*
 * Exposes the back_prj package's Ijp.config as an LpxPlugIn, forwarding the argument string
 * unchanged.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.back_prj.Ijp

final class LpxBackPrj extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
