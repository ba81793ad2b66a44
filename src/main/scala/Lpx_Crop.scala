import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.crop.Ijp

/** Plugin for cropping images.
  */
final class Lpx_Crop extends LpxPlugIn {
	/**
	 * Passes the argument string unchanged to the crop package's Ijp configuration.
	 */
	def config( argStr: String ) = Ijp.config( argStr )
}
