/*
 * Plug-in whose config passes its argument string unchanged to the stk_filter package's Ijp.config
 * and returns that result.
 */
import lpx.ijp.plg.stk_filter.Ijp

final class Lpx_StkFilter extends lpx.ijp.lib.LpxPlugIn {

  def config(argStr: String): Option[() => _] = Ijp.config(argStr)

}
