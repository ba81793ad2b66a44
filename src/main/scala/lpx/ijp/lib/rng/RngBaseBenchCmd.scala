/*
 * Benchmarks a named generator by drawing `num` values in 0 until 10, then prints their sum
 * followed by one "bin count" line per value.
 */
package lpx.ijp.lib.rng

import lpx.ijp.lib.Util.AppBase

object RngBaseBenchCmd extends AppBase {
  /** minimal generator interface used by the benchmark.
    */
  trait NextInt {
    def nextInt(n: Int): Int
  }

  /**
   * Adapts the generator from RngBase.make; a name other than java, xorShift or kiss99 has no
   * matching case and throws MatchError.
   */
  private def sym2rng(sym: Symbol, seed: Long): NextInt = {
    val rnd = RngBase.make(sym, seed)
    new NextInt {
      def nextInt(n: Int): Int = rnd.nextInt(n)
    }
  }

  override def main(args: Array[String]) {
    if (args.size != 3) {
      usage("<java|xorShift|kiss99> <seed> <num>")
    }

    val nBin = 10
    val seed = args(1).toInt
    val num = args(2).toInt
    val rng = sym2rng(Symbol(args(0)), seed)
    val arr = Array.fill(nBin)(0)
    val acc = (0 until num).foldLeft(0) {
      case (sum, i) =>
        val x = rng.nextInt(nBin)
        arr(x) += 1
        sum + x
    }
    println(acc)
    arr.zipWithIndex foreach {
      case (n, i) => println("%s %s".format(i, n))
    }
  }
}
