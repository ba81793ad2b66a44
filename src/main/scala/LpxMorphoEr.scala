/*
 * Plug-in entry point whose config hands its argument string unchanged to the morpho_er Ijp
 * object.
 */
import _root_.lpx.ijp.lib.LpxPlugIn
 
/** Plug-in class. */
final class LpxMorphoEr extends LpxPlugIn {
    def config(argStr: String) = _root_.lpx.ijp.plg.morpho_er.Ijp.config(argStr)
}
