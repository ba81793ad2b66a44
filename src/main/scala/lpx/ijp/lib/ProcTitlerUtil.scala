/*
 * Exposes mkTitle as a function, so ProcTitlerUtil(1, 2.0, true) gives "1@2@T".
 */
package lpx.ijp.lib

object ProcTitlerUtil extends ProcTitler {
  def apply(args: Any*): String = mkTitle(args:_*)
}
