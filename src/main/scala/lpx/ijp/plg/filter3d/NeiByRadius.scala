package lpx.ijp.plg.filter3d

/**
 * Neighbours within a sphere of the given radius, the centre excluded.
 */
class NeiByRadius(radius: Double) extends NeiBase {

  val forTitle = "neiR" + radius

  private val offsets = {
    val r = radius.toInt
    (for {
      dz <- -r to r; dy <- -r to r; dx <- -r to r
      if (dx != 0 || dy != 0 || dz != 0) && dx * dx + dy * dy + dz * dz <= radius * radius
    } yield (dx, dy, dz)).toArray
  }

  def envelope(x: Int, y: Int, z: Int): Array[(Int, Int, Int)] =
    offsets.map { case (dx, dy, dz) => (x + dx, y + dy, z + dz) }

}
