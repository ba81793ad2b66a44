/*
 * Plugin class that passes config's argument string unchanged to stk_corr.Ijp.config and returns
 * its result.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.stk_corr

final class LpxStkCorr extends LpxPlugIn {
    def config(argStr: String) = stk_corr.Ijp.config(argStr)
}
