/*
 * Plug-in class delegating config, argument string and Option result unchanged, to this package's
 * Ijp.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.nei_pix_merge.Ijp

final class LpxNeiPixMerge extends LpxPlugIn {
  def config(argStr:String):Option[()=>Any] = Ijp.config(argStr)
}
