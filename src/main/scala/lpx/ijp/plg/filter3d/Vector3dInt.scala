/*
 * Integer 3d point offering squared distance and length, subtraction, conversion to
 * Vector3dDouble, and wrapping of the points Nei26.envelope returns for it.
 */
package lpx.ijp.plg.filter3d

case class Vector3dInt(x: Int, y: Int, z: Int) {
  def envelope26: Array[Vector3dInt] = Nei26.envelope(x, y, z).map { case (ex, ey, ez) => new Vector3dInt(ex, ey, ez) }
  def distSq(that: Vector3dInt): Int = {
    val dx = x - that.x
    val dy = y - that.y
    val dz = z - that.z
    dx * dx + dy * dy + dz * dz
  }
  /**
   * Only z's sign is dropped, so (1, -2, -3) becomes (1, -2, 3).
   */
  def asAngle: Vector3dInt =
    copy(z = z.abs)
  def toDouble = new Vector3dDouble(x, y, z)
  def - (that: Vector3dInt): Vector3dInt = copy(x = x - that.x, y = y - that.y, z = z - that.z)
  def lenSq: Int = x * x + y * y + z * z
}
