package lpx.ijp.lib.rng

import java.util.Random

/**
 * create replaces a negative seed by System.nanoTime(), read again until it is non-negative.
 */
final class XorShift(var seed:Long) extends Random with RngBase{
  // a zero state would stay zero for ever
  if (seed == 0L) seed = 0x5DEECE66DL
  final override def create(seed:Long):RngBase = {
    val seed_ = {
      var seed_ = seed
      while (seed_ < 0) this.synchronized{seed_ = System.nanoTime()}
      seed_
    }
    return new XorShift(seed_)
  }
  final override def next(nbits:Int):Int = {
    var x = this.seed
    x ^= (x << 21)
    x ^= (x >>> 35)
    x ^= (x << 4)
    this.seed = x
    x &= ((1L << nbits) -1)
    x.asInstanceOf[Int]
  }
}
