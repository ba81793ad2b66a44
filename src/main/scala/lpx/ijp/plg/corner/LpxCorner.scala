/*
 * Plugs the corner package into LpxPlugIn by passing config argument strings straight to its
 * Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.corner.Ijp

final class LpxCorner extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
