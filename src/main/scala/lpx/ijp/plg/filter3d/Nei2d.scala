/*
 * Two fixed in-slice neighbourhoods: Nei2d4 gives the four edge neighbours, Nei2d8 adds the four
 * diagonals; both keep z and can return coordinates outside the image.
 */
package lpx.ijp.plg.filter3d

/**
 * Neighbours within the slice only: 4 and 8 neighbourhood relations.
 */
object Nei2d4 extends NeiBase {

  val forTitle = "nei2d4"
  def envelope(x: Int, y: Int, z: Int): Array[(Int, Int, Int)] = Array(
    (x, y - 1, z), (x - 1, y, z), (x + 1, y, z), (x, y + 1, z)
  )

}

object Nei2d8 extends NeiBase {

  val forTitle = "nei2d8"
  def envelope(x: Int, y: Int, z: Int): Array[(Int, Int, Int)] = Array(
    (x - 1, y - 1, z), (x, y - 1, z), (x + 1, y - 1, z),
    (x - 1, y, z), (x + 1, y, z),
    (x - 1, y + 1, z), (x, y + 1, z), (x + 1, y + 1, z)
  )

}
