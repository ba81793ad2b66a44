/*
 * Plugin class that passes config's argument string unchanged to surf_like.Ijp.config and returns
 * its result.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.surf_like

final class LpxSurfLike extends LpxPlugIn {
    def config(argStr: String) = surf_like.Ijp.config(argStr)
}
