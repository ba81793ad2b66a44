/*
 * Plug-in whose config passes its argument string unchanged to the stics package's Ijp.config and
 * returns that result.
 */
import lpx.ijp.plg.stics.Ijp

final class Lpx_Stics extends lpx.ijp.lib.LpxPlugIn {

  def config(argStr: String): Option[() => _] = Ijp.config(argStr)

}
