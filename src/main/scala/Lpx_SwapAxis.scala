/*
 * Same delegation as the stk_join plugin, but config forwards the argument string to the swap_axis
 * Ijp instead.
 */
import lpx.ijp.lib._
import lpx.ijp.plg.swap_axis.Ijp

final class Lpx_SwapAxis
extends LpxPlugIn {
   override def config( argStr: String ) : Option[ () => Any ] = Ijp.config( argStr )
}
