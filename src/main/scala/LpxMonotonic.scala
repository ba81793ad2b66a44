/*
 * Plug-in entry point whose config hands its argument string unchanged to the monotonic Ijp
 * object.
 */
import _root_.lpx.ijp.lib.LpxPlugIn
 
/** Plug-in class. */
final class LpxMonotonic extends LpxPlugIn {
    def config(argStr: String) = _root_.lpx.ijp.plg.monotonic.Ijp.config(argStr)
}
