package lpx.ijp.plg.filter3d

object Nei6 extends NeiBase {
  
  val forTitle = "nei6"
  /**
   * Get the coordinates of the neighbours defined by the 6 neighbourhood relations
   */
  def envelope(x: Int, y: Int, z: Int): Array[(Int, Int, Int)] = Array(
    (x, y, z - 1),
    (x, y - 1, z), (x - 1, y, z), (x + 1, y, z), (x, y + 1, z),
    (x, y, z + 1)
  )
  
}
