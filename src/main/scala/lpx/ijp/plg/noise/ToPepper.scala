package lpx.ijp.plg.noise

import lpx.ijp.lib.ProcTitler
import lpx.ijp.lib.rng.RngBase

/**
 * Pepper mixin for SaltPepperBase: every target pixel gets lo, and the title includes lo.
 */
trait ToPepper extends ProcTitler {

  def title(numOrPercent: Double, hi: Float, lo: Float) =
    mkTitle("pepper", numOrPercent, lo)

  def getTgtVals(hi: Float, lo: Float, num: Int, rn: RngBase) = Array.fill[Float](num)(lo)
}
