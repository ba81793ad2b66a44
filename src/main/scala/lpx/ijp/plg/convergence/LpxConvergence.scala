/*
 * Plugs the convergence package into LpxPlugIn by passing config argument strings straight to its
 * Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.convergence.Ijp

final class LpxConvergence extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
