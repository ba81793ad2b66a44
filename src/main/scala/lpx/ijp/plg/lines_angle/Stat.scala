/*
 * Holds one measurement (total, average angle in degrees and normalized magnitude) plus the
 * space-separated text line that Stat.parseStr reads back.
 */
package lpx.ijp.plg.lines_angle
import scala.Array.canBuildFrom
import lpx.ijp.lib.Geom

private[lines_angle] final class Stat(val total: Double, val avgTheta: Double, val normAvgRad: Double) {
  lazy val transverseFactor = Geom.noVectorAngles2alignFactorB(90d, Array(avgTheta), Array(normAvgRad))
  lazy val asStr = "%s %s %s\n" format (total, avgTheta, normAvgRad)
}

private[lines_angle] object Stat {
  def parseStr(s: String) = {
    val arr = s split (" ", 3) map { s => s.toDouble }
    new Stat(arr(0), arr(1), arr(2))
  }
}
