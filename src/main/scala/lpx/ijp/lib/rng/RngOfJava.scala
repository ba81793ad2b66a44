/*
 * Wraps java.util.Random as an RngBase; create swaps a negative seed for System.nanoTime until it
 * is non-negative.
 */
package lpx.ijp.lib.rng

import java.util.Random

/** Java's RNG compatible wrapper.
 */
final class RngOfJava(seed: Long) extends Random(seed) with RngBase {
  def create(seed: Long): RngBase = {
    var seed1 = seed
    while (seed1 < 0) {
      synchronized {
        seed1 = System.nanoTime()
      }
    }
    new RngOfJava(seed1)
  }
}
