/*
 * Plug-in entry class that passes its argument string unchanged to ij_tool's Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.ij_tool.Ijp

final class Lpx_IjTool extends LpxPlugIn {
	protected override def config(argStr:String) = Ijp.config(argStr)
}
