package lpx.ijp.lib

/**
 * ==ChainCode Implementation Details==
 *
 * See [[lpx.ijp.lib.ChainCode]] ''et al'' for their usages.
 */
private object ChainCodePrivate {
  /** X-component of the vector from given chain code direction. */
  val vec2dx = Array[Int](0, 1, 1, 1, 0, -1, -1, -1)

  /** Y-component of the vector from given chain code direction. */
  val vec2dy = Array[Int](-1, -1, 0, 1, 1, 1, 0, -1)
}
