/*
 * Base for traced pixel paths: ordered integer coordinates plus shared helpers to fill gaps
 * between points and build a polygon selection.
 */
package lpx.ijp.plg.line_tracer

import ij.gui.PolygonRoi

import lpx.ijp.lib.Geom
import lpx.ijp.lib.Util

abstract class Traced(val xys: Array[(Int, Int)]) {

  def getClosed: CloseTraced

  def reverse: Traced

  def get8Linked: Traced

  final protected def get8LinkedXys: Array[(Int, Int)] =
    Util.accArr[(Int, Int)]{ acc =>
      for (((ax, ay), (bx, by)) <- xys.zip(xys.drop(1))) {
        acc += ((ax, ay))
        // Only steps longer than one pixel in Chebyshev distance get extra pixels. The last
        // element of that run is dropped, and each point is added as the start of its own pair.
        if (math.max(math.abs(bx - ax), math.abs(by - ay)) > 1) {
          val s = Geom.getPixsInLineBetween((ax.toDouble, ay.toDouble), (bx.toDouble, by.toDouble))
          acc ++= s.take(s.length - 1)
        }
      }
      // The final point is added after the loop, so the path must not be empty.
      acc += xys.last
    }

  final def toPolygonRoi(typeOfPolygonRoi: Int) = {
    val (xs, ys) = xys.unzip
    new PolygonRoi(xs.toArray, ys.toArray, xys.length, typeOfPolygonRoi)
  }
}
