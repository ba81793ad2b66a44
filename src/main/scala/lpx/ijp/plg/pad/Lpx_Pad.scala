/*
 * Plug-in class handing its config argument string to the pad package's Ijp and returning its
 * result.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.pad.Ijp

final class Lpx_Pad extends LpxPlugIn {
    override def config(argStr : String) = Ijp config argStr
}
