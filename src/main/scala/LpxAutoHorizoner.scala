/*
 * Exposes the auto_horizoner package's Ijp.config as an LpxPlugIn, forwarding the argument string
 * unchanged.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.auto_horizoner.Ijp

final class LpxAutoHorizoner extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
