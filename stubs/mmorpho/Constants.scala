// Stands in for the mmorpho library (not served on Maven Central): the members plg/morpho calls.
package mmorpho

object Constants {
  /** No shift of the structuring element's origin. */
  val OFFSET0: Array[Int] = Array(0, 0)
}
