/*
 * Plugin class that forwards its argument string unchanged to Ijp's config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.hyst_seg.Ijp

final class LpxHystSeg extends LpxPlugIn {
  def config(argStr: String) = Ijp config argStr
}
