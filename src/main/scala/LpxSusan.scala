/*
 * Plug-in whose config forwards its argument string unchanged to the imported susan Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.susan.Ijp

final class LpxSusan extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
