/*
 * Throws LpxExc for failures or user cancellation, and asserts a condition, building the message
 * only on failure.
 */
package lpx.ijp.lib

case class LpxExc(msg: String, isCanceledByUser: Boolean)
  extends Exception(msg)

object LpxExc {

  def apply(msg: String): Nothing =
    throw new LpxExc(msg, false)

  def canceledByUser(): Unit =
    throw new LpxExc("", true)

  def assert(flag: Boolean, str: => String) {
    if (!flag) apply(str)
  }
}
