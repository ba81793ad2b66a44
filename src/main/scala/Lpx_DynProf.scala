import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.dyn_prof.Ijp

/** Plugin for displaying
  * intensity profiles of stacks in a dynamically
  * updating plot.
  */
final class Lpx_DynProf extends LpxPlugIn {
	/**
	 * Forwards the argument string to the dyn_prof Ijp; this class holds no state.
	 */
	def config( argStr: String ) = Ijp.config( argStr )
}
