/*
 * Plug-in class that hands its argument string, unchanged, to dist_trfm's Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.dist_trfm.Ijp

final class LpxDistTrfm extends LpxPlugIn {
  override def config(argStr: String) = Ijp.config(argStr)
}
