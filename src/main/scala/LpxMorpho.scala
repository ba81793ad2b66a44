/*
 * Plug-in entry point whose config hands its argument string unchanged to the morpho Ijp object.
 */
import _root_.lpx.ijp.lib.LpxPlugIn
 
/** Plug-in class. */
final class LpxMorpho extends LpxPlugIn {
    def config(argStr: String) = _root_.lpx.ijp.plg.morpho.Ijp.config(argStr)
}
