/*
 * Same three traits as the other classes, but config forwards the argument string to the
 * line_by_mdnms package's Ijp.
 */
import lpx.ijp.plg.line_by_mdnms.Ijp

final class LpxLineByMdnms
  extends lpx.ijp.lib.LpxGenericDialogInput
  with    lpx.ijp.lib.Util.AppBase
  with    lpx.ijp.lib.LpxPlugIn
{
  protected def config(argStr: String) = Ijp.config(argStr)
}
