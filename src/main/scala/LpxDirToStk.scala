/*
 * Plug-in class that passes its argument string unchanged to dir_to_stk.Ijp.config and returns its
 * optional thunk.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.dir_to_stk

final class LpxDirToStk extends LpxPlugIn {
  override def config(argStr: String): Option[() => Any] = dir_to_stk.Ijp.config(argStr)
}
