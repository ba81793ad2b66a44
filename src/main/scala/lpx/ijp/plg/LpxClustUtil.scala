/*
 * Plug-in class whose config passes its argument string unchanged to clust_util's Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.clust_util.Ijp

final class LpxClustUtil extends LpxPlugIn {
    def config(argStr: String) = Ijp.config(argStr)
}
