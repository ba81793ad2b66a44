/*
 * Plug-in entry class that passes its argument string unchanged to filter_pt's Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.filter_pt.Ijp

final class Lpx_FilterPt extends LpxPlugIn {
	protected override def config(argStr:String) = Ijp.config(argStr)
}
