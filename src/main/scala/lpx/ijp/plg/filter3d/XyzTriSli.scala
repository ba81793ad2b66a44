/*
 * Binds one pixel (x, y) of a TriSli's centre slice for neighbourhood reads and writes, and hashes
 * to its linear voxel index.
 */
package lpx.ijp.plg.filter3d

/**
 * TriSliの中央スライス上の1画素(x, y)を表す。
 */
class XyzTriSli(x: Int, y: Int, triSli: TriSli) {
  def neiBits() = triSli.neiBits(x, y)
  def neiBools() = triSli.neiBools(x, y)
  def set(intensity: Int) = triSli.ipC.set(x, y, intensity)
  def toStr = "(%s %s %s)".format(x, y, triSli.z)

  override lazy val hashCode = x + y * triSli.numX + triSli.z * triSli.numXy
}
