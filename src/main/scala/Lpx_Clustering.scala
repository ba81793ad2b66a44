/*
 * Plug-in class whose config passes its argument string straight to clustering's Ijp config.
 */
import lpx.ijp.lib.LpxPlugIn

final class Lpx_Clustering extends LpxPlugIn {
  def config( argStr: String ) = lpx.ijp.plg.clustering.Ijp config argStr
}
