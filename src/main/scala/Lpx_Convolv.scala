/*
 * Exposes the convolv package's Ijp.config as a final LpxPlugIn subclass, passing the argument
 * string through unchanged.
 */
import lpx.ijp.lib.LpxPlugIn

final class Lpx_Convolv extends LpxPlugIn {
	protected def config(argStr: String): Option[() => Any] = lpx.ijp.plg.convolv.Ijp.config(argStr)
}
