/*
 * Plug-in whose config forwards its argument string unchanged to the imported texture_hlac
 * Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.texture_hlac.Ijp

final class LpxTextureHlac extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
