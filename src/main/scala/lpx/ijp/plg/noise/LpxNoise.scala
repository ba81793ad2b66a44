/*
 * Plug-in class: config forwards its argument string to this package's Ijp.config and returns that
 * Option.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.noise.Ijp

final class LpxNoise extends LpxPlugIn {
  def config(argStr:String):Option[()=>Any] = Ijp.config(argStr)
}
