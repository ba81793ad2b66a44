/*
 * Exposes the correspond package's Ijp.config as a final LpxPlugIn subclass, passing the argument
 * string through unchanged.
 */
import lpx.ijp.lib.LpxPlugIn

final class Lpx_Correspond extends LpxPlugIn {
	protected def config(argStr: String): Option[() => Any] = lpx.ijp.plg.correspond.Ijp.config(argStr)
}
