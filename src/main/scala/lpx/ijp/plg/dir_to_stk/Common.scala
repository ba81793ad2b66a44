/*
 * Maps negative integers to None and zero or more to Some.
 */
package lpx.ijp.plg.dir_to_stk

object Common {
  def positiveOrNone(n: Int): Option[Int] = if (n >= 0) Some(n) else None
}
