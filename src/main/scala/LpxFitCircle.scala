/*
 * Plug-in class that passes its argument string unchanged to fit_circle's Ijp.config for
 * configuration.
 */
import lpx.ijp.lib._
import lpx.ijp.lib.Util._

final class LpxFitCircle extends LpxGenericDialogInput with AppBase with LpxPlugIn {
   override def config (argStr: String) = lpx.ijp.plg.fit_circle.Ijp.config (argStr)
}
