/*
 * Plug-in class that passes its argument string unchanged to freehand_curv's Ijp.config for
 * configuration.
 */
import lpx.ijp.lib._
import lpx.ijp.lib.Util._

final class LpxFreehandCurv extends LpxGenericDialogInput with AppBase with LpxPlugIn {
   override def config (argStr: String) = lpx.ijp.plg.freehand_curv.Ijp.config (argStr)
}
