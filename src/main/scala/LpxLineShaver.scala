/*
 * Plug-in class whose config passes its argument string unchanged to line_shaver's Ijp.config and
 * returns that result.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.line_shaver.Ijp

final class LpxLineShaver extends LpxPlugIn {
  override def config(argStr: String): Option[() => Any] = {
    Ijp.config(argStr)
  }
}
