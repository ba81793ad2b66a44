/*
 * Plug-in whose config passes the argument string to separability.Ijp.config and returns its
 * result unchanged.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.separability

final class LpxSeparability extends LpxPlugIn {
  def config(argStr: String): Option[() => Any] = separability.Ijp.config(argStr)
}
