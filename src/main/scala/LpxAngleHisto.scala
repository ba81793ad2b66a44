/*
 * Plug-in class that passes its argument string unchanged to the angle_histo package's Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.angle_histo.Ijp

final class LpxAngleHisto extends LpxPlugIn {
    def config( argStr: String ) : Option[ () => Any ] = Ijp.config( argStr )
}
