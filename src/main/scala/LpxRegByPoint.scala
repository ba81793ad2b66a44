/*
 * Plugin entry class that passes its argument string unchanged to the reg_by_point Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.reg_by_point.Ijp

final class LpxRegByPoint extends LpxPlugIn {

  override def config( argStr :String ) = Ijp.config( argStr )
}
