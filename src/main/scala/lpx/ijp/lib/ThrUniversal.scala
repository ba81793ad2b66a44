/*
 * Applies one threshold to every slice and ignores z; getTitle returns the value and slice titles
 * are empty.
 */
package lpx.ijp.lib

/** Universal threshold valid for all slices.
  */
class ThrUniversal(num: Int, algorithmName: String)
  extends Thr(algorithmName) {

  def getTitle: String = num.toString

  def getSliTitle(z: Int): String = ""

  def get(z: Int): Int = num

  def print() {
    println("ThrUniversal(%s)".format(num))
  }

  /**
   * proc is applied once, to the single value.
   */
  def map(proc: Int => Int): ThrUniversal =
    new ThrUniversal(proc(num), algorithmName)
}
