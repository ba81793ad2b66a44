/*
 * Holds one threshold per slice; slice z, counted from zero, reads num(z), so z must be below the
 * array length.
 */
package lpx.ijp.lib

/** Stack-length array of thresholds.
  */
class ThrMultiSli(num: Array[Int], algorithmName: String)
  extends Thr(algorithmName) {

  def getTitle: String = "M"

  def getSliTitle(z: Int): String = num(z).toString

  def get(z: Int): Int = num(z)

  def print() {
    println("ThrMultiSli(num.size=%s)".format(num.size))
    for(i <- 0 until num.size) {
      println(" %s: %s".format(i, num(i)))
    }
  }

  /**
   * Example: Array(10, 20) mapped by +5 gives Array(15, 25), with the same algorithm name.
   */
  def map(proc: Int => Int): ThrMultiSli =
    new ThrMultiSli(num.map(proc), algorithmName)
}
