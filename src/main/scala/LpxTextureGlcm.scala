/*
 * Plug-in whose config forwards its argument string unchanged to the imported texture_glcm
 * Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.texture_glcm.Ijp

final class LpxTextureGlcm extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
