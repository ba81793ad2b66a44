/*
 * Plugs the d_mean_shift package into LpxPlugIn by passing config argument strings straight to its
 * Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.d_mean_shift.Ijp

final class LpxDMeanShift extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
