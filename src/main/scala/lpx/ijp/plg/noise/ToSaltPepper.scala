package lpx.ijp.plg.noise

import lpx.ijp.lib.ProcTitler
import lpx.ijp.lib.rng.RngBase

/**
 * Salt-and-pepper mixin: rn.nextBoolean picks hi or lo for each target pixel, and the title
 * includes both.
 */
trait ToSaltPepper extends ProcTitler {

  def title(numOrPercent: Double, hi: Float, lo: Float) =
    mkTitle("saltPepper", numOrPercent, hi, lo)

  def getTgtVals(hi: Float, lo: Float, num: Int, rn: RngBase) = Array.fill[Float](num)(
    if (rn.nextBoolean) hi else lo
  )
}
