/*
 * Plug-in class whose config passes its argument string unchanged to chain_code's Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.chain_code.Ijp

final class LpxChainCode extends LpxPlugIn {
    def config(argStr: String) = Ijp.config(argStr)
}
