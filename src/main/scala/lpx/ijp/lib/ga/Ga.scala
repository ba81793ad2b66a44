package lpx.ijp.lib.ga

import scala.reflect.ClassTag

object Ga {
  type GeneCreator = Island => Gene

  /** fitness of a gene not evaluated yet */
  val notCalculated: Double = Double.NegativeInfinity

  /** arr rotated left by n (right when n < 0): element i of the result is arr(i + n) */
  def rotLeftCircArr[A: ClassTag](arr: Array[A], n: Int): Array[A] =
    Array.tabulate(arr.length)(i => arr(Math.floorMod(i + n, arr.length)))
}
