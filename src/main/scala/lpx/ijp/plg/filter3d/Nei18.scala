package lpx.ijp.plg.filter3d

object Nei18 extends NeiBase {
  
  val forTitle = "nei18"
  /**
   * Get the coordinates of the neighbours defined by the 18 neighbourhood relations
   */
  def envelope(x: Int, y: Int, z: Int): Array[(Int, Int, Int)] = Array(
  //z-1
			    (x, y - 1, z - 1),
    (x - 1, y, z - 1), (x, y, z - 1), (x + 1, y, z - 1),
			    (x, y + 1, z - 1),
  //z 
    (x - 1, y - 1, z), (x, y - 1, z), (x + 1, y - 1, z),
    (x - 1, y, z), 		     			       (x + 1, y, z),
    (x - 1, y + 1, z), (x, y + 1, z), (x + 1, y + 1, z),
  //z+1
			    (x, y - 1, z + 1),
    (x - 1, y, z + 1), (x, y, z + 1), (x + 1, y, z + 1),
			    (x, y + 1, z + 1)
    )
}
