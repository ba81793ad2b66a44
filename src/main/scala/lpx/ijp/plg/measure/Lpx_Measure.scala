/*
 * Plug-in class forwarding its config argument string unchanged to the measure package's Ijp.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.measure.Ijp

final class Lpx_Measure extends LpxPlugIn {
    override def config(argStr: String) = Ijp config argStr
}
