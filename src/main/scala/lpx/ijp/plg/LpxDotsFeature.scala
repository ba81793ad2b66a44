/*
 * Plug-in class that hands its argument string, unchanged, to dots_feature's Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.dots_feature.Ijp

final class LpxDotsFeature extends LpxPlugIn {
  override def config(argStr: String) = Ijp.config(argStr)
}
