/*
 * Plug-in whose config passes its argument string unchanged to the roi_util package's Ijp.config
 * and returns that result.
 */
import lpx.ijp.plg.roi_util.Ijp

final class Lpx_RoiUtil extends lpx.ijp.lib.LpxPlugIn {

  def config(argStr: String): Option[() => _] = Ijp.config(argStr)

}
