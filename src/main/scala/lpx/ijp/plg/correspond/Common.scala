package lpx.ijp.plg
package correspond

object Common {
  /** Separates the sets of the slices in a property string. */
  val stackSepLine = "\n--\n"
  val propKey = "correspondences"
}
