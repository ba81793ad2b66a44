/*
 * Plug-in entry point that passes its argument string unchanged to the peak package's Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.peak.Ijp

final class Lpx_Peak extends LpxPlugIn {
  override def config(argStr: String): Option[() => Any] = Ijp.config(argStr)
}
