/*
 * Wraps threshold's Ijp as an LpxPlugIn, handing config's argument string straight to it.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.threshold.Ijp

final class LpxThreshold extends LpxPlugIn {
  def config(argStr: String) = Ijp config argStr
}
