/*
 * Plug-in class whose config passes its argument string unchanged to line_extract's Ijp.config and
 * returns that result.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.line_extract.Ijp

final class LpxLineExtract extends LpxPlugIn {
  override def config(argStr: String): Option[() => Any] = {
    Ijp.config(argStr)
  }
}
