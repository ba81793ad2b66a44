/*
 * Plug-in entry point that passes its argument string unchanged to the registration package's
 * Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.registration.Ijp

final class Lpx_Registration extends LpxPlugIn {
  override def config(argStr: String): Option[() => Any] = Ijp.config(argStr)
}
