/*
 * Plug-in class that passes its argument string unchanged to deform2d.Ijp.config and returns its
 * optional thunk.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.deform2d

final class LpxDeform2d extends LpxPlugIn {
  override def config(argStr: String): Option[() => Any] = deform2d.Ijp.config(argStr)
}
