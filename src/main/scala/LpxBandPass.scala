/*
 * Exposes the band_pass package's Ijp.config as an LpxPlugIn, forwarding the argument string
 * unchanged.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.band_pass.Ijp

final class LpxBandPass extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
