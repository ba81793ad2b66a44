/*
 * Plug-in class whose config forwards the argument string unchanged to filter1d Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.filter1d.Ijp

final class Lpx_Filter1d extends LpxPlugIn {
  override def config(argStr: String) = Ijp.config(argStr)
}
