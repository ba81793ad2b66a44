package lpx.ijp.plg.reg_by_tri

import Jama.Matrix
import ij.gui.Line

import java.awt.Polygon

/** (x0, y0) is reference point; (x1, y1) and (x2, y2) are the other two vertices. */
final class Triangle (val x0: Double, val x1: Double, val x2: Double,
  val y0: Double, val y1: Double, val y2: Double)
{
  val toTuple = (x0, x1, x2, y0, y1, y2)
  /**
   * Columns are filled first, so row i is (xi, yi, 1).
   */
  val toMatrix = new Matrix(Array(x0, x1, x2, y0, y1, y2, 1d, 1d, 1d), 3)
}
object Triangle {
  /** Makes a triangle from the start of the line, a point 100 pixels along it and a point 100 pixels across it. */
  def fromHalfLine(l: Line) = {
    val (x1, y1) = (l.x1, l.y1)
    val (dx, dy) = (l.x2 - x1, l.y2 - y1)
    val ratio = 100 / math.hypot(dx, dy)
    val (elongDx, elongDy) = (dx * ratio, dy * ratio)
    // The third vertex is the 100-pixel step turned to (dy, -dx). For example, (10,10)-(13,14)
    // gives (70,90) and (90,-50). A zero-length line gives non-finite vertices.
    new Triangle(x1, x1 + elongDx, x1 + elongDy, y1, y1 + elongDy, y1 - elongDx)
  }

  def fromPolygon(p: Polygon) = {
    require(p.xpoints.length == 3, "triangle ROI required")
    val xs = p.xpoints
    val ys = p.ypoints
    new Triangle(xs(0), xs(1), xs(2), ys(0), ys(1), ys(2))
  }

}
