package lpx.ijp.lib.rng

import java.util.Random

final class Kiss99(
  private var x: Long, private var y: Long, private var z: Long
) extends Random with RngBase {
  // With y at zero the xorshift steps would keep it at zero forever.
  assert( y != 0L, "y must be != 0L" )
  private[this] var c = 7654321L

  override def create(seed: Long): RngBase = {
    var seed1 = seed
    // a negative seed is replaced by one taken from the clock
    while (seed1 < 0) {
      this.synchronized {
        // nanoTime may be negative, so the loop retries until it is not.
        seed1 = System.nanoTime()
      }
    }
    // Only x takes the seed; y and z always start from the fixed defaults.
    new Kiss99( seed1, Kiss99Obj.defaultSeedY, Kiss99Obj.defaultSeedZ )
  }

  /** Generates a number of random bits in the least-significant
    * bits of the returned `Int`. This is called by methods
    * of the Random super class such as `nextDouble`.
    *
    * @param   nbits   the number of random bits to produce, between
    *                  1 and 32 (both inclusive).
    * @return  an `Int` whose `nbits` least significant bits
    *          are independent random bits.
    */
  override final def next( nbits: Int ) : Int = {
    // congruential and xorshift steps
    x = 69069 * x + 12345
    y ^= (y << 13)
    y ^= (y >>> 17)
    y ^= (y << 5)
    // multiply-with-carry step
    val t = 698769069 * z + c
    // The bits above the low 32 become the carry for the next call.
    c = t >>> 32
    z = t & 0xFFFFFFFFL
    // The mask keeps only the low nbits bits; nbits 8 masks with 255.
    val res = (x + y + z) & ((1L << nbits) - 1)
    res.toInt
  }
}
