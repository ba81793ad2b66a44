/*
 * Wraps mean_shift's Ijp as an LpxPlugIn, passing config's argument string through unchanged.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.mean_shift.Ijp

final class LpxMeanShift extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
