/*
 * Represents a contour as a start pixel plus a sequence of direction steps. toXys walks the steps
 * with the offset tables once and caches the visited pixels. length, drawing, iteration, the
 * farthest-pair search and the traced polygon all work from those cached pixels or from the raw
 * steps. Edge detection pairs each step with the next one, wrapping at the end.
 */
package lpx.ijp.lib

import ij.gui._
import ij.process._
import java.awt.Point
import scala.collection.mutable.ArrayBuffer
import scala.math.sqrt

import lpx.ijp.lib.Util._
import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib.ChainCodeCommon._

import ChainCodePrivate._

/** Chain Code */
case class ChainCode(private val x0: Int, private val y0: Int, private val cc: Array[Dir]) {
  /** @group Property */
  val size: Int = cc.size

  private val sqrt2 = sqrt(2.0)

  /** @group ImgProc */
  def addXy(dx: Int, dy: Int): ChainCode = copy(x0 = x0 + dx, y0 = y0 + dy)

  /** @group Property */
  def length: Double = cc.foldLeft(0.0) { case (acc, cCur) =>
    // Even codes (N, E, S, W) are axis steps of length 1, and odd codes are diagonals of length
    // sqrt 2, so [E, NE] gives 1 + 1.414 = 2.414.
    cCur % 2 == 0 match {
      case true  => acc + 1
      case false => acc + sqrt2
    }
  }

  /** @group Property */
  def getFarDistPts: (Point, Point) = {
    // Compares every ordered pair of points, so cost grows with the square of the point count.
    // Strict > keeps the first pair found on ties, and a single-point code returns that point
    // twice.
    val pts = toXys.map { case (x, y) => new Point(x, y) }
    var maxDistSq = 0.0
    var start = new Point(x0, y0)
    var stop = start
    pts.foreach { p =>
      pts.foreach { q =>
        val distSq = p.distanceSq(q)
        if (distSq > maxDistSq) {
          start = p
          stop = q
          maxDistSq = distSq
        }
      }
    }
    (start, stop)
  }

  /** @group Transformer			 */
  def draw(ip: ImageProcessor, value: Int) {
    val (numX, numY) = dim(ip)
    for ((x, y) <- toXys) {
      // Points outside the image are skipped without error.
      if (x >= 0 && x < numX && y >= 0 && y < numY)
        ip.set(x, y, value)
    }
  }

  /** @group Transformer */
  def foreach(cb: (Int, Int) => Unit) {
    for ((x, y) <- toXys) { cb(x, y) }
  }

  /** @group Transformer */
  lazy val toXys: Array[(Int, Int)] = accArr { acc =>
    // The start pixel is always first. A step that lands back on the start is not added again, so
    // a closed code like (2,2) with [E, W] yields [(2,2), (3,2)].
    acc += ((x0, y0))
    var x = x0
    var y = y0
    cc.foreach { c =>
      x += vec2dx(c)
      y += vec2dy(c)
      if (!(x == x0 && y == y0)) {
        acc += ((x, y))
      }
	}
  }

  /** &#x5B8C;&#x5168;&#x306A;&#x4E0D;&#x5B89;&#x5B9A;&#x30B3;&#x30FC;&#x30C9; */
  def toPolygonRoiClosedCurve: Roi = {
    val (xs, ys) = accArr { (xsBuf: ArrayBuffer[Int], ysBuf: ArrayBuffer[Int]) =>
      // The maxima begin at 0, so negative coordinates never enlarge the canvas.
      val (maxX, maxY) = {
        var x = 0
        var y = 0
        for ((vx, vy) <- toXys) {
          if (vx > x) { x = vx }
          if (vy > y) { y = vy }
        }
        (x, y)
      }

      val ipCont = {
        // The canvas is sized maxX+2 by maxY+2 so every non-negative contour pixel fits when
        // drawn.
        val ip = Img8.mk(maxX + 2, maxY + 2)
        draw(ip, 255)
        ip
      }

      val ipPad = {
        import ImgPad._
        ZeroFill.procSli(ipCont, 1)
      }
      show(ipPad, "ipPad")

      val wand = new Wand(ipPad)
      wand.autoOutline(x0, y0 + 1)  // FIXME: +1 is not mathematically founded
      val n = wand.npoints
      val xPts = wand.xpoints
      val yPts = wand.ypoints
      (0 until n).foreach { i =>
        // Subtracting 1 maps wand coordinates back to the contour frame, matching the padding
        // width of 1 passed above.
        xsBuf += (xPts(i) - 1)
        ysBuf += (yPts(i) - 1)
      }
    }
    new PolygonRoi(xs, ys, xs.size, Roi.TRACED_ROI)
  }

  /** &#x5B8C;&#x5168;&#x306A;&#x4E0D;&#x5B89;&#x5B9A;&#x30B3;&#x30FC;&#x30C9;			 */
  def getLeftRightEdgePts: (Array[(Int, Int)], Array[(Int, Int)]) = accArr {
    (leftEdges: ArrayBuffer[(Int, Int)], rightEdges: ArrayBuffer[(Int, Int)]) =>
      // x and y hold the pixel reached after each step. The first pixel recorded is after step 0,
      // not the start.
      var x = x0
      var y = y0
      (0 until size).foreach { i =>
        val cCur = cc(i)
        // The next code wraps to the first, treating the code as closed. A pixel goes into at most
        // one list; for example N followed by W counts as a left edge.
        val cNxt = cc((i + 1) % cc.size)
        x += vec2dx(cCur)
        y += vec2dy(cCur)
        if (isLeftEdge(cCur, cNxt)) {
          leftEdges += ((x, y))
        } else if (isRightEdge(cCur, cNxt)) {
          rightEdges += ((x, y))
        }
      }
  }

  /** &#x5B8C;&#x5168;&#x306A;&#x4E0D;&#x5B89;&#x5B9A;&#x30B3;&#x30FC;&#x30C9; */
  private def isRightEdge(cur: Dir, nxt: Dir): Boolean =
    (cur == W || cur == SW || cur == S || cur == SE) &&
      (nxt == SW || nxt == S || nxt == SE || nxt == E)

  /** &#x5B8C;&#x5168;&#x306A;&#x4E0D;&#x5B89;&#x5B9A;&#x30B3;&#x30FC;&#x30C9; */
  private def isLeftEdge(cur: Dir, nxt: Dir): Boolean =
    (cur == E || cur == NE || cur == N || cur == NW) &&
      (nxt == NE || nxt == N || nxt == NW || nxt == W)
}
