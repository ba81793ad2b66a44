/*
 * Benchmarks Geom.getConvexHull on nPoint random points over the given number of runs, then prints
 * the timing and the hull's points.
 */
package lpx.ijp.lib

import java.awt.Point
import lpx.ijp.lib.rng.RngBase

object GeomGetConvexHullTestCmd extends Util.AppBase {

  override def main(args: Array[String]) {
    if (args.length != 2) {
      usage("<nPoint> <times>")
    }

    val nPoint = args(0).toInt
    val nTimes = args(1).toInt

    val rnd = RngBase()
    // Coordinates come from rnd.nextInt(100), so duplicate points are likely.
    val src = Array.fill[Point](nPoint)(new Point(rnd.nextInt(100), rnd.nextInt(100)))

    val (msPerIter, hull) = Util.getBenchMs(nTimes) {
      Geom.getConvexHull(src)
    }
    println(f"List: ${msPerIter} ms/iter  ${msPerIter * nTimes} ms/total")

    println("List: " + hull.map {
      p =>
        f"(${p.x} ${p.y})"
    }.mkString(" "))

  }
}
