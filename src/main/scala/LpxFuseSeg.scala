/*
 * Plug-in class that passes its argument string unchanged to fuse_seg's Ijp.config for
 * configuration.
 */
import lpx.ijp.lib._
import lpx.ijp.lib.Util._

final class LpxFuseSeg extends LpxGenericDialogInput with AppBase with LpxPlugIn {
   override def config (argStr: String) = lpx.ijp.plg.fuse_seg.Ijp.config (argStr)
}
