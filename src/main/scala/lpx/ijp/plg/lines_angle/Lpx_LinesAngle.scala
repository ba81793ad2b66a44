/*
 * Plug-in class whose config passes the argument string to the lines_angle package's Ijp.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.lines_angle.Ijp

final class Lpx_LinesAngle extends LpxPlugIn {
    override def config(argStr: String) = Ijp config argStr
}
