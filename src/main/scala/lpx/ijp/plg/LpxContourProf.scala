/*
 * Plug-in class whose config passes its argument string unchanged to contour_prof's Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.contour_prof.Ijp

final class LpxContourProf extends LpxPlugIn {
    def config(argStr: String) = Ijp.config(argStr)
}
