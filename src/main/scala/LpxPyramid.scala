/*
 * Plugin entry class that passes its argument string unchanged to the pyramid Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.pyramid.Ijp

final class LpxPyramid extends LpxPlugIn {

  override def config( argStr :String ) = Ijp.config( argStr )
}
