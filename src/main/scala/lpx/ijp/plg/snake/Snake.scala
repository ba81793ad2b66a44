/*
 * Evolves closed contours with the snake method. Each ROI in the ROI Manager is converted to point
 * arrays; if the manager is empty, the image's current ROI is added to it first. Each contour is
 * repeatedly resampled at spacing `res`, pushed along the external force, and smoothed by an FFT
 * solve of the elasticity/rigidity system. The loop ends when a rounded point set repeats or the
 * perimeter shrinks to `5 * res`. The resulting ROIs replace the manager's contents, keeping their
 * labels.
 */
package lpx.ijp.plg.snake

import scala.Array.canBuildFrom
import scala.math.hypot
import scala.math.round

import ij.ImagePlus
import ij.gui.Roi
import ij.gui.ShapeRoi
import ij.process.ImageProcessor
import lpx.ijp.lib.UtilRoiMgr
import lpx.ijp.lib.UtilRoi
import lpx.ijp.lib.Util
import edu.emory.mathcs.jtransforms.fft.FloatFFT_1D

// Deformable Contour : "snake" algorithm implementation
object Snake {
  def proc(imp: ImagePlus, maxDiff: Float, res: Float,
           alpha: Float, beta: Float, kappa: Float,
           fx: ImageProcessor, fy: ImageProcessor): Unit = {
    // process ROIs in ROI Manager if exists, otherwise evolve current ROI
    if (UtilRoiMgr.All.isEmpty) {
      val roi = UtilRoi.get(imp)
      require(roi.isDefined, "ROI must be defined")
      UtilRoiMgr.addRoi(roi.get)
    }
    val rois = UtilRoiMgr.All.rois
    val labels = UtilRoiMgr.All.labels
    val resRois = rois.zip(labels).map { case (roi, label) =>
      var (xs, ys) = RoiConv.roiToArr(roi)
      val hist = collection.mutable.HashSet[String]()
      var conv = false
      // The perimeter test covers contours that collapse, and the repeat test covers ones that
      // settle or oscillate, since positions are compared after rounding.
      while ((!conv) && (!vanished(xs, ys, 5 * res))) {
        val (xis, yis) = snakeInterp(xs, ys, res)
        step(xis, yis, maxDiff, alpha, beta, kappa, fx, fy)
        xs = xis
        ys = yis
        conv = converged(hist, xis, yis)
      }
      RoiConv.arrToRoi(xs, ys, label): Roi
    }
    // The old entries are removed only after every contour has been evolved, because `rois` was
    // read from the manager beforehand.
    UtilRoiMgr.All.delFromMgr
    UtilRoiMgr.addRois(resRois)
  }

  private def step(xs: Array[Float], ys: Array[Float],
           maxDiff: Float, alpha: Float, beta: Float, kappa: Float,
           fx: ImageProcessor, fy: ImageProcessor) = {
    val num = xs.length
    val vfx = getForceOnSnake(fx, xs, ys)
    val vfy = getForceOnSnake(fy, xs, ys)
    val nx = Array.ofDim[Float](num)
    val ny = Array.ofDim[Float](num)
    var i = 0; while (i < num) {
      // Explicit force step: each point moves by `kappa` times the force sampled at its own
      // position.
      nx(i) = xs(i) + kappa * vfx(i)
      ny(i) = ys(i) + kappa * vfy(i)
    i += 1 }
    val ax = mkParamArray(alpha, beta, num)
    val ay = Array.ofDim[Float](num)
    // A separate copy is needed because `fftDeconv` overwrites its first argument in place.
    ax.copyToArray(ay)
    // This solves the circulant system A·p = n for the new positions, which blends the force step
    // with internal smoothing.
    fftDeconv(ax, nx)
    fftDeconv(ay, ny)
    i = 0; while (i < num) {
      val disp = hypot(nx(i) - xs(i), ny(i) - ys(i)).toFloat
      // Beyond maxDiff a point moves maxDiff along its direction; otherwise it takes the solved
      // position.
      if (disp > maxDiff) {
        // Example: with a displacement of 3 and `maxDiff` 1, the point moves one third of the way
        // toward its solved position.
        xs(i) += (nx(i) - xs(i)) * maxDiff / disp
        ys(i) += (ny(i) - ys(i)) * maxDiff / disp
      } else {
        xs(i) = nx(i)
        ys(i) = ny(i)
      }
    i += 1 }
  }

  private def converged(hash: collection.mutable.HashSet[String],
                        x: Array[Float], y: Array[Float]) = {
    // The key joins all rounded x and then y values, so a contour with a different point count
    // never matches an earlier one.
    val str = (x ++ y).map(v => round(v).toString).mkString(",")
    if (hash.contains(str)) true
    else { hash += str; false }
  }

  // Check if snake has no area (perimeter <= minPerim)
  private def vanished(x: Array[Float], y: Array[Float], minPerim: Float) =
    if (getPerimeter(x, y) <= minPerim) true
    else false

  private def getPerimeter(x: Array[Float], y: Array[Float]) = {
    val num = x.length
    // The closing segment from the last point back to the first is counted first.
    var perim = hypot(x(0) - x(num - 1), y(0) - y(num - 1))
    var i = 1; while (i < num) {
      perim += hypot(x(i) - x(i - 1), y(i) - y(i - 1))
    i += 1 }
    perim.toFloat
  }

  // Redefines paths with equal distance to adjacent ones for snake points
  // by linear interpolation
  private def snakeInterp(x: Array[Float], y: Array[Float], res: Float) = {
    val num = x.length
    val arr = Array.ofDim[Float](num + 1)
    var i = 0; while (i < num - 1) {
      arr(i + 1) = hypot(x(i + 1) - x(i), y(i + 1) - y(i)).toFloat
    i += 1 }
    // After this line, `arr(i)` holds the length of the segment ending at point i, with `arr(0)` 0
    // and the closing segment at index num; the loop below turns these into cumulative arc
    // lengths.
    arr(num) = hypot(x(0) - x(num - 1), y(0) - y(num - 1)).toFloat
    i = 2; while (i < arr.length) {
      arr(i) = arr(i) + arr(i - 1)
    i += 1 }
    val maxDist = arr(num)
    val eqDist = Util.accArr[Float](buf => {
      buf += 0f
      while (buf(buf.size - 1) < maxDist) {
        buf += buf(buf.size - 1) + res
      }
      // With perimeter 10 and `res` 1.5, the loop yields 0, 1.5, …, 9, 10.5. The value 10.5 fails
      // this test and is dropped, leaving 7 points.
      if (maxDist - buf(buf.size - 1) < res / 2)
        buf.remove(buf.size - 1)
    })
    val xsClosed = Array.ofDim[Float](num + 1)
    x.copyToArray(xsClosed)
    // The first point is repeated at arc length `maxDist` so interpolation can cover the closing
    // segment.
    xsClosed(num) = x(0)
    val ysClosed = Array.ofDim[Float](num + 1)
    y.copyToArray(ysClosed)
    ysClosed(num) = y(0)
    (interp(arr, xsClosed, eqDist), interp(arr, ysClosed, eqDist))
  }

  private def interp(x: Array[Float], y: Array[Float], newX: Array[Float]) = {
    val num = x.length
    val newNum = newX.size
    val arr = Array.ofDim[Int](newNum)
    var i = 1; var j = 0; while (i < newNum) {
      // `j` only advances, so it finds the segment whose interval [x(j), x(j+1)) holds the sample.
      // `arr(0)` stays at 0 because the first sample is always at arc length 0.
      while (!(newX(i) >= x(j) && newX(i) < x(j + 1)) && j < num - 1)
        j += 1
      arr(i) = j
    i += 1 }
    (for (i <- 0 until newNum) yield
      y(arr(i)) + (y(arr(i) + 1) - y(arr(i))) /
        (x(arr(i) + 1) - x(arr(i))) * (newX(i) - x(arr(i)))).toArray
  }

  private def getForceOnSnake(ipF: ImageProcessor,
                      xs: Array[Float], ys: Array[Float]) = {
    xs.zip(ys).map { case (x, y) =>
      ipF.getInterpolatedPixel(x, y).toFloat
    }
  }

  // Make parameter array for equation solver
  // Parameters:
  // ALPHA - alpha: elasticity factor (tension)
  // BETA  -  beta: rigidity factor (stiffness)
  // num   - number of boundary points that are used
  private def mkParamArray(alpha: Float, beta: Float, num: Int) = {
    // Five points keep the offsets −2 through +2 in distinct slots of the circulant row.
    require(num >= 5, "Snake curve must have >= 5 paths")
    val arrB = Array.ofDim[Float](num)
    // The row is circular: the centre is 1+2α+6β, the ±1 neighbours are −α−4β, and the ±2
    // neighbours are β. For example, α 0.5 and β 0 give 2 and −0.5.
    arrB(num - 2) = beta; arrB(num - 1) = (0f - alpha - beta * 4f)
    arrB(0) = (alpha * 2f + beta * 6f + 1f)
    arrB(1) = (0f - alpha - beta * 4f); arrB(2) = beta
    arrB
  }

  // Fourier Transform Deconvolution
  private def fftDeconv(a: Array[Float], b: Array[Float]) = {
    val fft = new FloatFFT_1D(a.length)
    fft.realForward(a)
    fft.realForward(b)
    fftDivide(b, a)
    fft.realInverse(b, true)
  }

  /**
   * This divides spectrum `a` by spectrum `b` in the packed layout of JTransforms `realForward`.
   * For even n, slots 0 and 1 hold the purely real DC and Nyquist terms. For odd n, slot 1 holds
   * the imaginary part and slot n−1 the real part of the top term. Slots from 2 onward form (re,
   * im) pairs.
   */
  private def fftDivide(a: Array[Float], b: Array[Float]) = {
    val n = a.length
    val mod = n % 2
    if (mod == 0) {
      a(0) /= b(0)
      a(1) /= b(1)
    } else {
      a(0) /= b(0)
      val m = b(1) * b(1) + b(n - 1) * b(n - 1)
      val re = (a(n - 1) * b(n - 1) + a(1) * b(1)) / m
      val im = (a(1) * b(n - 1) - a(n - 1) * b(1)) / m
      a(1) = im
      a(n - 1) = re
    }
    var i = 2; while (i < (n - 1)) {
      val m = b(i) * b(i) + b(i + 1) * b(i + 1)
      val re = (a(i) * b(i) + a(i + 1) * b(i + 1)) / m
      val im = (a(i + 1) * b(i) - a(i) * b(i + 1)) / m
      a(i) = re
      a(i + 1) = im
    i += 2}
  }

  private object RoiConv {
    // Conversion from ROI to coordinate array
    def roiToArr(roi: Roi) = {
      val arr = new ShapeRoi(roi).getShapeAsArray
      // The shape array is read with the layout `makeShapeArray` writes: a command followed by x
      // and y for each point.
      val xs = (for (i <- 0 until arr.size / 3) yield {
        arr(3 * i + 1)
      }).toArray
      val ys = (for (i <- 0 until arr.size / 3) yield {
        arr(3 * i + 2)
      }).toArray
      (xs, ys)
    }

    // Conversion from coordinate array to ROI
    def arrToRoi(x: Array[Float], y: Array[Float], name: String) = {
      val sr = new ShapeRoi(makeShapeArray(x, y))
      sr.setName(name)
      sr
    }

    // Following ShapeRoi is defined with command-array:
    // [ ShapeRoi commands ] moveTo=0,0 lineTo=1,1 cubicTo=2,4 quadTo=3,4 close=4
    // (Quote from ij.gui.ShapeRoi)
    private val MOVETO = 0f
    private val LINETO = 1f
    private val CLOSE = 4f
    private def makeShapeArray(x: Array[Float], y: Array[Float]) = {
      val num = x.size
      val roiArr = Array.ofDim[Float](3 * num + 1)
      roiArr(0) = MOVETO
      for (i <- 0 until num) {
        roiArr(3 * i + 1) = x(i)
        roiArr(3 * i + 2) = y(i)
        roiArr(3 * i + 3) = LINETO
      }
      // This replaces the last point's trailing LINETO, so an array of n points has length 3n+1.
      roiArr(3 * num) = CLOSE
      roiArr
    }
  }
}
