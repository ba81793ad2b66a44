/*
 * Plug-in delegating config to filter3d's Ijp.config, whose return type config inherits by
 * inference.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.filter3d.Ijp

final class LpxFilter3d extends LpxPlugIn {  
  override def config(argStr: String) = Ijp.config(argStr)
}
