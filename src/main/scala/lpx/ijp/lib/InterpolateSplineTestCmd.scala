/*
 * Samples a spline through five knots at 101 evenly spaced points from 1 to 5, printing each point
 * with its interpolated value and slope.
 */
package lpx.ijp.lib

object InterpolateSplineTestCmd extends Util.AppBase {
  override def main(args: Array[String]) {
    val spline = new Interpolate.Spline(Array(1.0, 2.0, 3.0, 4.0, 5.0), Array(0.0, 1.0, 3.0, 2.0, 0.0))
    val tRange = 4.0
    val num = 100
    val tDelta = tRange / num
    var i = 0
    while (i <= num) {
      val t = i * tDelta + 1
      val estimatedX = spline.getValue(t)
      val estimatedDx = spline.getDx(t)
      println("%s %s %s".format(t, estimatedX, estimatedDx))
      i += 1
    }
  }
}
