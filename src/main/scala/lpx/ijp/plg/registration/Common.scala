/*
 * Holds the class name that the registration plugin loads by reflection.
 */
package lpx.ijp.plg.registration
import scala.collection.JavaConversions._

object Common {
  val stkRegClassName = "lpx.ijp.lib.StkReg"
}
