/*
 * Plug-in whose config passes the argument string to round_vct.Ijp.config and returns its result
 * unchanged.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.round_vct

final class LpxRoundVct extends LpxPlugIn {
  def config(argStr: String): Option[() => Any] = round_vct.Ijp.config(argStr)
}
