/*
 * Exposes the corr_map package's Ijp.config as a final LpxPlugIn subclass, passing the argument
 * string through unchanged.
 */
import lpx.ijp.lib.LpxPlugIn

final class Lpx_CorrMap extends LpxPlugIn {
	protected def config(argStr: String): Option[() => Any] = lpx.ijp.plg.corr_map.Ijp.config(argStr)
}
