/*
 * Plug-in class whose config passes its argument string to color's Ijp config and returns that
 * result.
 */
import lpx.ijp.lib.LpxPlugIn

final class Lpx_Color extends LpxPlugIn {
  def config( argStr: String ) = lpx.ijp.plg.color.Ijp config argStr
}
