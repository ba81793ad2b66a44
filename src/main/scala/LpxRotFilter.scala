/*
 * Plug-in whose config passes the argument string to rot_filter.Ijp.config and returns its result
 * unchanged.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.rot_filter

final class LpxRotFilter extends LpxPlugIn {
  def config(argStr: String): Option[() => Any] = rot_filter.Ijp.config(argStr)
}
