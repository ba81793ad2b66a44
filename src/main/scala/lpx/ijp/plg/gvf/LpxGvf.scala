/*
 * Adapts the gvf package's Ijp to LpxPlugIn, and config passes its string straight to Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.gvf.Ijp

final class LpxGvf extends LpxPlugIn {
	def config ( arg: String ) = Ijp config arg
}
