/*
 * Exposes the package's Ijp as an LpxPlugIn by forwarding the config argument string to Ijp.config
 * unchanged.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.granulometry.Ijp

final class LpxGranulometry extends LpxPlugIn {
	def config ( argStr: String ) = Ijp config argStr
}
