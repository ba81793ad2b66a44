/*
 * Collects plane-geometry helpers for ImageJ image analysis. It models an ellipse that can be
 * built from an ImageJ EllipseFitter, traced along its outline and filled into an ImageProcessor.
 * It offers a monotone-chain convex hull and a polygon area on java.awt points, and turns a
 * segment, or a line clipped to a rectangle, into integer pixels. Angle helpers treat y as
 * pointing down. Other functions score how well length-weighted, undirected angles align with a
 * base angle or with each other. main prints these scores for command-line angles before and after
 * shuffling them.
 */
package lpx.ijp.lib

import ij.process.ImageProcessor
import lpx.ijp.lib.Util.accArr
import lpx.ijp.lib.rng.RngBase
import java.awt.Point
import java.awt.Polygon
import scala.annotation.tailrec

object Geom extends Util.AppBase {
  type Pix = (Int, Int)

  /**
   * A pixel position carrying a sample value; distSq stays in Int, e.g. from (1,2) to (4,6) it
   * gives 9+16=25, which is enough for comparing distances without a square root.
   */
  final case class Point2d(x: Int, y: Int, value: Float) {
    @inline def distSq(x1: Int, y1: Int): Int = {
      val dx = x1 - x
      val dy = y1 - y
      dx * dx + dy * dy
    }
  }

  type XY = (Double, Double)

  object Ellipse {
    /**
     * The fitter's angle in degrees becomes radians and the minor axis is stored as a ratio to the
     * major, so major and minor are full axis lengths, not radii.
     */
    def apply(ef: ij.process.EllipseFitter): Ellipse = {
      Ellipse(cx = ef.xCenter.toFloat, cy = ef.yCenter.toFloat,
        major = ef.major.toFloat,
        minorPerMajor = (ef.minor / ef.major).toFloat,
        slopeAngle = math.toRadians(ef.angle).toFloat)
    }
  }

  final case class Ellipse(cx: Float, cy: Float, major: Float, minorPerMajor: Float, slopeAngle: Float) {

    val minor = minorPerMajor * major

    /**
     * Rotation terms are computed once per instance because iterForPerimeter needs them for every
     * outline point.
     */
    private val cosSlope: Double = math.cos(slopeAngle)
    private val sinSlope: Double = math.sin(slopeAngle)

    private val majorRadius = major / 2
    private val minorRadius = minor / 2

    private val majorRadiusCosSlope = majorRadius * cosSlope
    private val majorRadiusSinSlope = majorRadius * sinSlope
    private val minorRadiusCosSlope = minorRadius * cosSlope
    private val minorRadiusSinSlope = minorRadius * sinSlope

    lazy val area: Double = math.Pi * (major / 2.0) * (minor / 2.0)

    // Ramanujan's approximation
    lazy val perimeter: Double = {
      val a = major / 2.0
      val b = minor / 2.0
      // With h = ((a-b)/(a+b))², a circle has h = 0 and the formula reduces to 2πa, e.g. a = b = 1
      // gives 2π.
      val ab_sq = math.pow((a - b) / (a + b), 2)
      math.Pi * (a + b) * (1 + (3 * ab_sq) / (10 + math.sqrt(4 - 3 * ab_sq)))
    }

    /**
     * 1 for a circle, growing as the ellipse gets more elongated.
     */
    lazy val complexity = getComplexity(area, perimeter)

    /**
     * 0 for a circle, approaching 1 as the minor axis shrinks.
     */
    lazy val oblateness: Float = 1f - minor / major

    /**
      * @param step (>0.0)
      * @param cb   PARAM: (index, total, x, y)
      * @return total
      */
    def iterForPerimeter(step: Float)(cb: (Int, Int, Int, Int) => Unit): Int = {

      // The point count is the circumference of a circle with the major axis as diameter, divided
      // by step, e.g. major 20 and step 1 give round(62.83) = 63 points; if this rounds to 0 no
      // callback runs and 0 is returned.
      val nSpot = math.round(math.Pi * major / step).toInt
      val deltaAngle = 2 * math.Pi / nSpot

      (0 until nSpot).foreach { i =>

        val circleAngle = i * deltaAngle
        val cosCircle = math.cos(circleAngle)
        val sinCircle = math.sin(circleAngle)

        // The point (a cos t, b sin t) is rotated by slopeAngle, shifted to the centre and rounded
        // to a pixel, so neighbouring indices can land on the same pixel.
        val x = math.round((majorRadiusCosSlope * cosCircle) - (minorRadiusSinSlope * sinCircle) + cx).toInt
        val y = math.round((majorRadiusSinSlope * cosCircle) + (minorRadiusCosSlope * sinCircle) + cy).toInt
        cb(i, nSpot, x, y)
      }
      nSpot
    }

    def getPolygon(step: Float = 1f) = {
      // Outline pixels are kept in callback order with duplicates, then unzipped into the x and y
      // arrays Polygon takes.
      val xys = accArr { buf: scala.collection.mutable.ArrayBuffer[(Int, Int)] =>
        iterForPerimeter(step) { case (i, n, x, y) =>
          buf += ((x, y))
        }
      }

      val (xs, ys) = xys.unzip
      new Polygon(
        xs, ys, xys.length
      )
    }

    /**
     * Only major is multiplied; minor follows through the kept minorPerMajor and slopeAngle is
     * unchanged, so the ellipse scales about the image origin.
     */
    def scale(factor: Float) = copy(
      cx = cx * factor,
      cy = cy * factor,
      major = major * factor
    )

    /**
     * The processor's drawing value is changed and stays set afterwards; the outline uses step 1,
     * and ipTgt itself is returned.
     */
    def fillIp(ipTgt: ImageProcessor, value: Double = 255d) = {

      ipTgt.setValue(value)

      ipTgt.fillPolygon(
        getPolygon()
      )
      ipTgt
    }
  }

  override def main(args: Array[String]) {

    if (args.isEmpty) {
      usage("<angle>...")
    }

    val degrees: Array[Double] = args.map {
      _.toDouble
    }
    // Every angle weighs 1, so the printed measures are plain averages.
    val lens: Array[Double] = Array.fill(degrees.length)(1d)

    val (x1, y1) = noVectorAngles2parallelness(degrees = degrees, len = lens)
    val x1a = noVectorAngles2alignFactorA(degrees = degrees, baseDegree = 90, len = lens)
    val x1b = noVectorAngles2alignFactorB(degrees = degrees, baseDegree = 90, len = lens)
    val x1c = noVectorAngles2alignFactorC(degrees = degrees, baseDegree = 90, len = lens)

    println(f"$x1 $y1 / $x1a $x1b $x1c")

    // Shuffling changes only order: the A, B and C factors are sums and stay equal up to rounding,
    // so differences between the two lines come from the order-dependent parallelness.
    RngBase().shuffleInSitu(degrees)

    val (x2, y2) = noVectorAngles2parallelness(degrees = degrees, len = lens)
    val x2a = noVectorAngles2alignFactorA(degrees = degrees, baseDegree = 90, len = lens)
    val x2b = noVectorAngles2alignFactorB(degrees = degrees, baseDegree = 90, len = lens)
    val x2c = noVectorAngles2alignFactorC(degrees = degrees, baseDegree = 90, len = lens)

    println(f"$x2 $y2 / $x2a $x2b $x2c")

    ()
  }

  def getConvexHull(ptsInput: Array[Point]):Array[Point]={

    @tailrec def addPts(pts:List[Point], up:List[Point], down:List[Point]): List[Point] = pts match{
      case Nil =>
        // Both chains start at the smallest point and have the largest at their head; up.tail
        // drops one copy of the largest and down.reverse.tail one copy of the smallest. E.g. the
        // unit square gives (1,0),(0,0),(0,1),(1,1).
        up.tail ::: down.reverse.tail
      case head :: rest =>
        def update(wantCw:Int, border: List[Point]): List[Point] = border match{
          case Nil =>
            head :: Nil
          case one :: Nil =>
            head :: border
          // A point is dropped unless the turn has the wanted sign; a zero cross product also
          // drops it, so collinear points on an edge are left out.
          case first :: tail if( wantCw * areaTri(head, first, tail.head) > 0 )=>
            head :: border
          case _ :: tail =>
            update(wantCw, tail)
        }
        addPts(rest, update(-1, up), update(+1, down) )
    }

    // Sorting by x, then y, lets one sweep build both chains.
    addPts(
      ptsInput.sortWith{ case(p,q)=> p.x - q.x < 0 || (p.x == q.x && p.y < q.y) }.toList,
      Nil, Nil
    ).toArray

  }

  /**
   * Cross product (q1-q3)×(q2-q3), twice the signed triangle area; (0,0),(1,0),(0,1) gives 1, and
   * collinear points give 0.
   */
  private def areaTri(q1: Point, q2: Point, q3: Point): Int =
    (q1.x - q3.x) * (q2.y - q3.y) + (q2.x - q3.x) * (q3.y - q1.y)

  /**
   * Steps by size until the index is in [0,size), so i-1 at 0 and i+1 at size-1 wrap around the
   * polygon.
   */
  private def wrap(idx: Int, size: Int): Int = if (idx < 0) {
    wrap(idx + size, size)
  } else if (idx >= size) {
    wrap(idx - size, size)
  } else idx

  private def idx2x(idx: Int, pts: Array[Point], size: Int) = pts(wrap(idx, size)).x

  /**
   * Shoelace sum of y_i·(x_{i-1} - x_{i+1}) times -0.5, so the square (0,0),(1,0),(1,1),(0,1)
   * gives -1; products are taken in Int before conversion.
   */
  def areaPol(pts: Array[Point]): Double = {
    val size = pts.length

    -0.5 * (0 until size).foldLeft(0.0) { case (acc, i) =>
      acc + ((idx2x(i - 1, pts, size) - idx2x(i + 1, pts, size)) * pts(i).y).toDouble
    }
  }

  def getPixsInLineBetween(a: XY, b: XY): Array[Pix] = {
    val (ax, ay) = a
    val (bx, by) = b
    val (dx, dy) = (bx - ax, by - ay)
    // Steps follow the larger axis difference and run from i = 1 to n, so a is excluded and b
    // included: (0,0) to (3,1) gives (1,0),(2,1),(3,1); if n rounds to 0 the result is empty.
    val n = math.round(dx.abs max dy.abs).toInt
    val xinc = dx / n
    val yinc = dy / n
    (1 until 1 + n).map { i =>
      (math.round(xinc * i + ax).toInt, math.round(yinc * i + ay).toInt)
    }.toArray
  }

  def getPixsInLineOfAngleInRange(center: XY, delta: XY, origin: Pix, range: Pix): Array[Pix] = {
    val (ox, oy) = origin
    val (w, h) = range
    val (xEnd, yEnd) = (ox + w, oy + h)

    lineOfAngleInRange(center, delta, origin = (ox.toDouble, oy.toDouble), range = (w.toDouble, h.toDouble)) match {
      case Some((ptA, ptB)) =>
        val ptsLine = getPixsInLineBetween(ptA, ptB)
        val pts = {
          // The rounded end crossing is added if rasterizing missed it; the filter then removes
          // pixels at xEnd or yEnd, where bottom and right crossings land.
          val ptLast = (math.round(ptB._1).toInt, math.round(ptB._2).toInt)
          if (ptsLine.isEmpty || ptsLine.last != ptLast) ptsLine ++ Array(ptLast) else ptsLine
        }
        pts.filter { case (x, y) =>
          x >= ox && x < xEnd && y >= oy && y < yEnd
        }
      case None =>
        Array()
    }
  }

  /**
   * Intersects the infinite line through center along delta with each edge, half-open along that
   * edge; a zero dX or dY makes the matching division infinite or NaN, which fails the range test,
   * so an axis-parallel line meets only the edges it crosses.
   */
  def lineOfAngleInRange(center: XY, delta: XY, origin: XY, range: XY): Option[(XY, XY)] = {
    val (cx, cy) = center
    val (dX, dY) = delta
    val (ox, oy) = origin
    val (w, h) = range
    val (yEnd, xEnd) = (oy + h, ox + w)
    val pts: Array[XY] = Array(
      {
        val x = dX * (oy - cy) / dY + cx
        if (x >= ox && x < xEnd) Some((x, oy)) else None
      },
      {
        val x = dX * (yEnd - cy) / dY + cx
        if (x >= ox && x < xEnd) Some((x, yEnd)) else None
      },
      {
        val y = dY * (xEnd - cx) / dX + cy
        if (y >= oy && y < yEnd) Some((xEnd, y)) else None
      },
      {
        val y = dY * (ox - cx) / dX + cy
        if (y >= oy && y < yEnd) Some((ox, y)) else None
      }
    ).filter {
      _.isDefined
    }.map {
      _.get
    }

    // Fewer than two crossings means a miss or a mere touch; more than two happen when the line
    // hits a corner that two edges both accept, and then the crossing farthest from the first is
    // paired with it.
    pts.length match {
      case 0 =>
        None
      case 1 =>
        None
      case 2 =>
        Some((pts(0), pts(1)))
      case _ =>
        // the remaining crossing farthest from the first one
        val far = {
          val (fx, fy) = pts(0)
          val rest = pts.drop(1)
          val dists: Array[Double] = rest.map { case (x, y) =>
            val (dx, dy) = (fx - x, fy - y)
            dx * dx + dy * dy
          }
          rest(dists.indexOf(dists.max))
        }
        Some((pts(0), far))
    }
  }

  def slopeBetween(a: XY, b: XY): XY = {
    val (ax, ay) = a
    val (bx, by) = b
    (bx - ax, by - ay)
  }

  /**
   * (1,0) becomes (0,1); orthoLeft turns it the other way, to (0,-1).
   */
  def orthoRight(slope: XY) = {
    val (x, y) = slope
    (-y, x)
  }

  def orthoLeft(slope: XY) = {
    val (x, y) = slope
    (y, -x)
  }

  /**
   * A zero vector gives NaN components.
   */
  def normalizeXy(xy: XY) = {
    val (x, y) = xy
    val n = math.hypot(x, y)
    (x / n, y / n)
  }

  /**
   * P²/(4πA) is 1 for a circle (radius 1: P = 2π, A = π) and larger for less compact shapes.
   */
  def getComplexity(area: Double, peri: Double): Double = {
    math.pow(peri, 2) / (4 * math.Pi * area)
  }

  /**
    * @return Peri
    */
  def getPeriOfCircleFromArea(area: Double): Double = {
    // Radius from A = πr², then P = 2πr; area π gives 2π.
    2 * math.Pi * math.sqrt(area / math.Pi)
  }

  /**
   * atan2 is negated so that, with y pointing down, (0,-1) gives 90 and (0,1) gives -90;
   * angleLen2xy inverts this.
   */
  def xy2angle(x: Double, y: Double): Double = -math.toDegrees(math.atan2(y, x))

  def xy2angleLen(x: Double, y: Double) = (xy2angle(x, y), math.hypot(x, y))

  /**
   * Signed angle at B from BC to BA in [-180,180): A=(0,-1), B=(0,0), C=(1,0) gives 90, and a
   * straight line gives -180.
   */
  def angleOf3pts(ax: Double, ay: Double, bx: Double, by: Double, cx: Double, cy: Double): Double = {
    val angleBa = xy2angle(ax - bx, ay - by)
    val angleBc = xy2angle(cx - bx, cy - by)
    normAngle(angleBa - angleBc, -180d, +180d)
  }

  def curvatureOf3pts(ax: Double, ay: Double, bx: Double, by: Double, cx: Double, cy: Double): Double = {
    val angleAbc = angleOf3pts(ax, ay, bx, by, cx, cy)
    val lenAc = math.hypot(ax - cx, ay - cy)
    // cos(θ - π/2) equals sin θ, so this is 2 sin θ/|AC|, the reciprocal circumradius by the law
    // of sines, signed by the turn; the example above gives √2, collinear points give about 0.
    2 * math.cos(math.toRadians(angleAbc) - math.Pi / 2) / lenAc
  }

  def angleLen2xy(angle: Double, len: Double): XY = {

    val r = math.toRadians(angle)
    val rx = +math.cos(r)
    val ry = -math.sin(r)

    (rx * len, ry * len)
  }

  /**
    *
    * @param angle input angle
    * @param min   inclusive
    * @param max   exclusive
    */
  @tailrec def normAngle(angle: Double, min: Double, max: Double): Double = {
    // Shifts by the width max-min until inside [min,max), e.g. 370 in [-180,180) becomes 10.
    if (angle < min) {
      normAngle(angle + max - min, min, max)
    } else if (angle >= max) {
      normAngle(angle - max + min, min, max)
    } else {
      angle
    }
  }

  /**
    *
    * @param degrees  allow any range
    */
  def noVectorAngles2alignFactorA(baseDegree: Double, degrees: Array[Double], len: Array[Double]): Double = {

    val baseRadian = math.toRadians(baseDegree)

    val radians = degrees.map{math.toRadians}

    require(radians.nonEmpty, "empty")

    val (accCos, totalLen) = radians.indices.foldLeft((0.0, 0.0)) {
      case (acc @ (accCos, accLen), i) =>
        val r = radians(i)
        val l = len(i)
        (
          accCos + l * math.abs(math.cos(r - baseRadian))
          ,
          accLen + l
        )
    }

    accCos / totalLen
  }

  /**
   * Weighted mean of |cos| - |sin| of each difference, in [-1,1]: 1 along the base axis, -1
   * perpendicular, 0.866 - 0.5 = 0.366 at 30°.
   */
  def noVectorAngles2alignFactorB(baseDegree: Double, degrees: Array[Double], len: Array[Double]): Double = {

    val baseRadian = math.toRadians(baseDegree)

    val radians = degrees.map{math.toRadians}

    require(radians.nonEmpty, "empty")

    val (accABSC, accABSS, totalLen) = radians.indices.foldLeft((0.0, 0.0, 0.0)){
      case (acc @ (accABSC, accABSS, accLen), i) =>
        val r = radians(i)
        val l = len(i)
        (
          accABSC + l * math.abs( math.cos(r - baseRadian) )
          ,
          accABSS + l * math.abs( math.sin(r - baseRadian) )
          ,
          accLen + l
        )
    }

    (accABSC - accABSS) / totalLen
  }

  /**
   * Doubling the difference makes opposite directions score alike: 30° gives cos 60° = 0.5, 45°
   * gives 0, 90° gives -1.
   */
  def noVectorAngles2alignFactorB2(baseDegree: Double, degrees: Array[Double], len: Array[Double]): Double = {

    val baseRadian = math.toRadians(baseDegree)

    val radians = degrees.map{math.toRadians}
    require(radians.nonEmpty, "empty")

    val (accMain, totalLen) = radians.indices.foldLeft((0.0, 0.0)){
      case (acc @ (accMain, accLen), i) =>
        val r = radians(i)
        val l = len(i)
        (
          accMain + l * math.cos( 2 * (r - baseRadian) )
          ,
          accLen + l
        )
    }

    accMain / totalLen
  }

  def noVectorAngles2alignFactorC(baseDegree: Double, degrees: Array[Double], len: Array[Double]): Double = {

    require(degrees.nonEmpty, "empty")

    val (accFit, totalLen) = degrees.indices.foldLeft((0.0, 0.0)){
      case (acc @ (accFit, accLen), i) =>
        // The plain difference does not wrap, so with base 90 an angle of 270 or -90 counts as far
        // off.
        val diff = math.abs(degrees(i) - baseDegree)
        val l = len(i)
        (
          accFit + (if( diff < 30 ) l else 0.0 )
          ,
          accLen + l
        )
    }
    accFit / totalLen
  }

  /**
    * @return (Angle Nearness(+-)[deg], Aligned 0:1)
    */
  def noVectorAngles2parallelness(degrees: Array[Double], len: Array[Double]): (Double, Double) = {

    val radians = degrees.map{math.toRadians}
    require(radians.nonEmpty, "empty")

    val (
      x, y, totalLen
      ) =
      radians.indices.foldLeft(0.0, 0.0, 0.0) { case ((x, y, totalLen), i) =>
        val l = len(i)
        val curAngle = math.atan2(y, x)
        // Each angle is folded into the half-turn centred on the running sum so that opposite
        // directions reinforce; the first fold uses atan2(0,0) = 0. For 0° and 180° at length 1,
        // the second becomes 0°, giving (0°, 1.0).
        val theta = normAngle(radians(i), curAngle - math.Pi / 2, curAngle + math.Pi / 2)
        (
          x + l * math.cos(theta),
          y + l * math.sin(theta),
          totalLen + len(i)
          )
      }

    (
      math.toDegrees(math.atan2(y, x)),
      math.hypot(x, y) / totalLen
    )
  }

}
