/*
 * Plugin class whose config hands the argument string to the bin_pix_spec Ijp object.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.bin_pix_spec.Ijp

final class LpxBinPixSpec extends LpxPlugIn {
  def config( argStr: String ): Option[ () => Any ] = Ijp.config( argStr )
}
