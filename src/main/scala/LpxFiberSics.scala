/*
 * Plug-in whose config passes its argument string unchanged to fiber_sics's Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.fiber_sics.Ijp

final class LpxFiberSics extends LpxPlugIn {  
  override def config(argStr: String) = Ijp.config(argStr)
}
