import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.disp_range.Ijp

/** Plugin for setting the display range of a stack.
  */
final class Lpx_DispRange extends LpxPlugIn {
	/**
	 * Delegates to the disp_range Ijp; the return type is inferred from it.
	 */
	def config( argStr: String ) = Ijp.config( argStr )
}
