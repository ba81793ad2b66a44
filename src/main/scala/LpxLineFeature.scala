/*
 * Plug-in class whose config passes its argument string unchanged to line_feature's Ijp.config and
 * returns that result.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.line_feature.Ijp

final class LpxLineFeature extends LpxPlugIn {
  override def config(argStr: String): Option[() => Any] = {
    Ijp.config(argStr)
  }
}
