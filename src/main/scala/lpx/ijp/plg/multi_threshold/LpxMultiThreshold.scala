/*
 * Plug-in class whose config passes the argument string straight to this package's Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.multi_threshold.Ijp

final class LpxMultiThreshold extends LpxPlugIn {
  def config(argStr:String):Option[()=>Any] = Ijp.config(argStr)
}
