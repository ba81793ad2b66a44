/*
 * Plug-in class whose config forwards its argument string unchanged to water_shed's Ijp config.
 */
import lpx.ijp.lib.LpxPlugIn

final class LpxWaterShed extends LpxPlugIn {
  def config( argStr: String ) = lpx.ijp.plg.water_shed.Ijp config argStr
}
