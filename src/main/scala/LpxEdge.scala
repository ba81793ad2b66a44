/*
 * Plug-in class whose config passes its argument string unchanged to Ijp.config from edge.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.edge.Ijp

final class LpxEdge extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
