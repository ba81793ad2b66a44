/*
 * Plug-in class that passes its argument string unchanged to the arff package's Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.arff.Ijp

final class LpxArff extends LpxPlugIn {
    def config( argStr: String ) : Option[ () => Any ] = Ijp.config( argStr )
}
