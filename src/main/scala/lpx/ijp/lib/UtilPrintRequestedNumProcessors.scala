/*
 * Prints the numProcessors value to standard output and does nothing else.
 */
package lpx.ijp.lib
import Util._

object UtilPrintRequestedNumProcessors extends AppBase {
  def main(args:Array[String]) { println(numProcessors) }
}
