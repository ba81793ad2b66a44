/*
 * Draws a random query whose size is either a fixed count (add) or grows the known set by a factor
 * (mul).
 */
package lpx.ijp.lib.supl.active

import lpx.ijp.lib.supl.Arff

final class QueryGeneratorRandom(increaseArg: Double, incMode: scala.Symbol) extends QueryGenerator {
  private val rnd = lpx.ijp.lib.rng.RngBase()
  def generateNewQueryIdxs(unknownArff: Arff, knownArff: Arff): Array[Int] = {
    val idxs = Array.range(0, unknownArff.length)
    rnd.pickSamples(
      idxs,
      incMode match {
        case 'add => math.max(math.min(math.round(increaseArg).toInt, idxs.length), 1)
        case 'mul =>
          if (knownArff.length == 0) 1
          else
            // Factor 1.5 with 40 known samples gives 20 queries; counts are clamped between 1 and
            // the pool size.
            math.max(math.min(math.round((increaseArg - 1) * knownArff.length).toInt, idxs.length), 1)
      }
    )
  }
}
