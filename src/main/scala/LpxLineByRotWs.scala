/*
 * Same three traits as the other classes, but config forwards the argument string to the
 * line_by_rot_ws package's Ijp.
 */
import lpx.ijp.plg.line_by_rot_ws.Ijp

final class LpxLineByRotWs
  extends  lpx.ijp.lib.LpxGenericDialogInput
  with     lpx.ijp.lib.Util.AppBase
  with     lpx.ijp.lib.LpxPlugIn
{
  protected def config(argStr: String) = Ijp.config(argStr)
}
