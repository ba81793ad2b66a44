/*
 * Plug-in entry point that passes its argument string unchanged to the range_effect package's
 * Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.range_effect.Ijp

final class Lpx_RangeEffect extends LpxPlugIn {

  override def config(argStr: String): Option[() => Any] =
    Ijp.config(argStr)
}
