/*
 * Adapts the half package's Ijp to LpxPlugIn, and config returns whatever type Ijp.config returns.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.half.Ijp

final class LpxHalf extends LpxPlugIn {
  def config ( argStr: String ) = Ijp config argStr 
}
