/*
 * Plug-in class whose config forwards the argument string unchanged to features Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.features.Ijp

final class Lpx_Features extends LpxPlugIn {
  override def config(argStr: String) = Ijp.config(argStr)
}
