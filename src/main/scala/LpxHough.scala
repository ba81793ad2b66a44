/*
 * Plugin class that forwards its argument string unchanged to Ijp's config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.hough.Ijp

final class LpxHough extends LpxPlugIn {
  def config(argStr: String) = Ijp config argStr
}
