package lpx.ijp.plg.noise

import lpx.ijp.lib.ProcTitler
import lpx.ijp.lib.rng.RngBase

/**
 * Salt mixin for SaltPepperBase: every target pixel gets hi, and the title includes hi.
 */
trait ToSalt extends ProcTitler {

  def title(numOrPercent: Double, hi: Float, lo: Float) =
    mkTitle("salt", numOrPercent, hi)

  def getTgtVals(hi: Float, lo: Float, num: Int, rn: RngBase) = Array.fill[Float](num)(hi)
}
