/*
 * Wraps mean_by_seg's Ijp as an LpxPlugIn, passing config's argument string through unchanged.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.mean_by_seg.Ijp

final class LpxMeanBySeg extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
