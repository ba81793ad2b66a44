/*
 * Wraps lib.carta's Ijp, taken from lib rather than plg, as an LpxPlugIn by delegating config to
 * it.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.carta.Ijp

final class LpxCarta extends LpxPlugIn {
  override def config(argStr : String) = Ijp.config(argStr)
}
