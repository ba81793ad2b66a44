/*
 * Plug-in class that passes its argument string unchanged to the ann_files package's Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.ann_files.Ijp

final class LpxAnnFiles extends LpxPlugIn {
    def config( argStr: String ) : Option[ () => Any ] = Ijp.config( argStr )
}
