/*
 * Wraps texture_sgf's Ijp as an LpxPlugIn, handing config's argument string straight to it.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.texture_sgf.Ijp

final class LpxTextureSgf extends LpxPlugIn {
  def config(argStr: String) = Ijp config argStr
}
