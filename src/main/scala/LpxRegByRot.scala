/*
 * Makes reg_by_rot's Ijp an LpxPlugIn, passing config's argument string through unchanged.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.reg_by_rot.Ijp

final class LpxRegByRot extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
