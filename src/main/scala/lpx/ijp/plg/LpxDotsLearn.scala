/*
 * Plug-in class that hands its argument string, unchanged, to dots_learn's Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.dots_learn.Ijp

final class LpxDotsLearn extends LpxPlugIn {
  override def config(argStr: String) = Ijp.config(argStr)
}
