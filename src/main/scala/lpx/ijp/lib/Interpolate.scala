/*
 * Estimates where a peak lies between three equally spaced samples, and builds a natural cubic
 * spline through given knots. Each peak function returns the peak's offset from the middle sample,
 * in sample units, negative toward the first sample. The Spline constructor computes coefficients
 * a, b, c and d for each interval once. getValue and getDx then find the interval by binary search
 * and evaluate the cubic or its slope there.
 */
package lpx.ijp.lib

object Interpolate {

  def peakFromThreeLinear(a: Double, b: Double, c: Double): Double = {
    // make sure the shape is V
    val (a1, b1, c1) = {
      var a1 = a
      var b1 = b
      var c1 = c
      if (b1 < a1 || b1 < c1) {
        a1 = -a1
        b1 = -b1
        c1 = -c1
      }
      (a1, b1, c1)
    }
    // local coordinates
    val y = b1 - a1
    val z = b1 - c1
    // A monotonic triple such as 1, 2, 3 is still unordered after negation and fails here.
    require( y >= 0 && z >= 0, "not V shape" )
    // approx
    if ( y == z ) 0.0 else if( y < z ) 0.5 * y/z - 0.5 else 0.5 - 0.5 * z/y
  }

  def peakFromThreeGauss(a: Double, b: Double, c: Double): Double =
    // A parabola through the logarithms is a Gaussian through the samples, so all three must be
    // positive.
    peakFromThreeQuadra(math.log(a), math.log(b), math.log(c))

  def peakFromThreeQuadra(a: Double, b: Double, c: Double): Double = {
    // This is the parabola's vertex: for 1, 3, 2, x = -3 and the offset is -1 / -6, about 0.17. A
    // zero x means the samples are collinear, reported as no shift.
    val x = a - 2*b + c
    if(0.0 == x) 0.0 else (a - c) / (2*x)
  }


  // cubic spline interpolator
  final class Spline(xx: Array[Double], yy: Array[Double]) {

    def getValue(x: Double): Double = {
      if (xx.isEmpty) {
        Double.NaN
      } else if(xx.length == 1) {
        if( xx(0) == x ) yy(0) else Double.NaN
      } else {
        val indexBs = java.util.Arrays.binarySearch(xx, x)
        if (indexBs > 0) {
          yy(indexBs)
        } else {
          // A miss encodes insertion point p as -(p+1), so index is the knot to the left; x below
          // the first knot returns yy(0).
          val index = -(indexBs+1) - 1
          if( index < 0 ) yy(0)
          else a(index) + b(index) *(x - xx(index)) + c(index) * Math.pow(x - xx(index), 2.0)+ d(index) * Math.pow(x - xx(index), 3.0)
        }
      }
    }

    def getDx(x: Double): Double = {
      if( xx.length < 2 ) 0.0
      else {
        val indexBs = java.util.Arrays.binarySearch(xx, x)
        // The last knot takes the slope of the last interval.
        val index = if( indexBs < 0 ) -(indexBs+1) - 1 else indexBs min (xx.length - 2)
        if( index < 0 ) 0.0
        else b(index) + 2* c(index)*(x-xx(index))+ 3*d(index)*Math.pow(x-xx(index), 2.0);
      }
    }

    // --------------------------- constructor ---------------------------

    // X must be in ascending order.
    private val (a, b, c, d): (Array[Double], Array[Double], Array[Double], Array[Double]) = {
      // Zero or one knot needs no coefficients, since getValue and getDx handle those sizes
      // without them.
      if( xx.length <= 1 ) {
        (Array.empty, Array.empty, Array.empty, Array.empty)
      } else {
        val n = xx.length
        val a = Array.ofDim[Double](n)
        val b = Array.ofDim[Double](n)
        val c = Array.ofDim[Double](n)
        val d = Array.ofDim[Double](n)
        // Two knots give a straight line, so only the first interval's slope is set.
        if (n == 2 ) {
          a(0) = yy(0)
          b(0) = (yy(1) - yy(0)) / (xx(1) - xx(0))
        } else {
          val h = Array.ofDim[Double](n - 1)
          // values and x increments
          for (i <- 0 until n - 1) {
            a(i) = yy(i)
            h(i) = xx(i + 1) - xx(i)
            // A zero gap would divide by zero, so duplicate x values get a gap of 0.01.
            if (h(i) == 0.0) h(i) = 0.01
          }
          a(n - 1) = yy(n - 1)

          // The unknowns are c(1)..c(n-2); c(0) and c(n-1) stay zero as the natural-spline end
          // condition.
          val matrix = Array.ofDim[Double](n - 2, n - 2)
          val y = Array.ofDim[Double](n - 2)
          // tridiagonal system
          for (i <- 0 until n - 2) {
            y(i) = 3 * ((yy(i + 2) - yy(i + 1)) / h(i + 1) - (yy(i + 1) - yy(i)) / h(i))
            matrix(i)(i) = 2 * (h(i) + h(i + 1))
            if (i > 0) matrix(i)(i - 1) = h(i)
            if (i < n - 3) matrix(i)(i + 1) = h(i + 1)
          }
          // After this, y holds the solved c values.
          solve(matrix, y)
          // now solve for b, c and d arrays.
          for (i <- 0 until n - 2) {
            c(i + 1) = y(i)
            // The slope is the secant slope, corrected by the curvature at both ends of the
            // interval.
            b(i) = (a(i + 1) - a(i)) / h(i) - (2 * c(i) + c(i + 1)) / 3 * h(i)
            d(i) = (c(i + 1) - c(i)) / (3 * h(i))
          }
          b(n - 2) = (a(n - 1) - a(n - 2)) / h(n - 2) - (2 * c(n - 2) + c(n - 1)) / 3 * h(n - 2)
          d(n - 2) = (c(n - 1) - c(n - 2)) / (3 * h(n - 2))
        }
        (a, b, c, d)
      }
    }

    // --------------------------- private / protected ---------------------------

    // Solves a tridiagonal system in place, reusing the passed-in matrix and right-hand side.
    private def solve(matrix: Array[Array[Double]], rhs: Array[Double]) {
      // Forward elimination stores each multiplier in the subdiagonal, then back substitution
      // leaves the solution in rhs. There is no pivoting, so diagonal entries must stay nonzero.
      val n = rhs.length
      for (i <- 1 until n) {
        matrix(i)(i - 1) = matrix(i)(i - 1) / matrix(i - 1)(i - 1)
        matrix(i)(i) = matrix(i)(i) - matrix(i - 1)(i) * matrix(i)(i - 1)
        rhs(i) -= matrix(i)(i - 1) * rhs(i - 1)
      }
      rhs(n - 1) = rhs(n - 1) / matrix(n - 1)(n - 1)
      for (i <- (rhs.length - 2) to 0 by -1) {
        rhs(i) = (rhs(i) - matrix(i)(i + 1) * rhs(i + 1)) / matrix(i)(i)
      }
    }
  }
}
