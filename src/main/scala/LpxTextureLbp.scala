/*
 * Wraps texture_lbp's Ijp as an LpxPlugIn, handing config's argument string straight to it.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.texture_lbp.Ijp

final class LpxTextureLbp extends LpxPlugIn {
  def config(argStr: String) = Ijp config argStr
}
