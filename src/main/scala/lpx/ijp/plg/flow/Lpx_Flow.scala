/*
 * Plug-in entry class that passes its argument string unchanged to flow's Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.flow.Ijp

final class Lpx_Flow extends LpxPlugIn {
	protected override def config(argStr: String) = Ijp.config(argStr)
}
