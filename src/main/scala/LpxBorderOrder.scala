/*
 * Exposes the border_order package's Ijp as an LpxPlugIn by passing config's argument string to it
 * unchanged.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.border_order.Ijp

final class LpxBorderOrder extends LpxPlugIn {
  override def config(argStr : String) = Ijp.config(argStr)
}
