/*
 * Plugin whose config passes the argument string straight to the stk_join Ijp and returns its
 * optional thunk unchanged.
 */
import lpx.ijp.lib._
import lpx.ijp.plg.stk_join.Ijp

final class Lpx_StkJoin
extends LpxPlugIn {    
   override def config( argStr: String ) : Option[ () => Any ] = Ijp.config( argStr )
}
