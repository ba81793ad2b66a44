package lpx.ijp.plg.filter3d

object Nei26 extends NeiBase {

  val forTitle = "nei26"
  /**
   * Get the coordinates of the neighbours defined by the 26 neighbourhood relations
   */
  def envelope(x: Int, y: Int, z: Int): Array[(Int, Int, Int)] = (for {
    dz <- -1 to 1; dy <- -1 to 1; dx <- -1 to 1
    if dx != 0 || dy != 0 || dz != 0
  } yield (x + dx, y + dy, z + dz)).toArray

}
