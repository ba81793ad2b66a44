/*
 * Plugin class that passes config's argument string unchanged to supervised_seg.Ijp.config and
 * returns its result.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.supervised_seg

final class LpxSupervisedSeg extends LpxPlugIn {
    def config(argStr: String) = supervised_seg.Ijp.config(argStr)
}
