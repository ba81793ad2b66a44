package lpx.ijp.plg.filter3d

import lpx.ijp.lib.Geom

case class Vector3dDouble(x: Double, y: Double, z: Double) {
  lazy val len = math.sqrt(x * x + y * y + z * z)
  /**
   * A zero-length vector gives NaN in every component, since len is zero.
   */
  def toUnit = copy(x = x / len, y = y / len, z = z / len)
  /** Angle of the vector projected onto the x-y plane.
    */
  def theta: Double = Geom.xy2angle(x, y)
  /** Elevation of the vector above the x-y plane, in degrees.
    */
  def phi: Double = math.atan2(z, math.sqrt(x * x + y * y)).toDegrees
}
