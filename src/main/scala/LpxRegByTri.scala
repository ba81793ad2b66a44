/*
 * Makes reg_by_tri's Ijp an LpxPlugIn, passing config's argument string through unchanged.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.reg_by_tri.Ijp

final class LpxRegByTri extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
