package lpx.ijp.lib

import cern.colt.matrix.DoubleFactory1D.{dense => fact1d}
import cern.colt.matrix.DoubleFactory2D.{dense => fact2d}
import cern.colt.matrix.{DoubleMatrix1D => Mat1}
import cern.colt.matrix.{DoubleMatrix2D => Mat2}
import lpx.ijp.plg.spectral.Common.{matToStr, vectToStr}

trait EigenSym extends Util.AppBase {

  /** Given symmetric matrix, return k eigen vectors and eigen values
    * sorted by absolute descending order of eigen values.

    * @param k   number of vectors to be returned or
    *  		   if k <= 0 ,then automatic (the "elbow" of the curve
    *        	   of sorted eigen values is selected)
    * @return a tuple of: eigen values , eigen vectors , num of k resolved)
    */
  def solve(mat: Mat2, k: Int): (Mat1, Mat2, Int)

  def print1D(vals: Mat1) {
    for (i <- 0 until vals.size) print("%s ".format(vals.get(i)))
    println
  }

  /**
   * Ranks eigenvalues by absolute value, descending, but returns them with their original sign.
   */
  def sortAndTake(eVals: Mat1, eVecs: Mat2, k: Int): (Mat1, Mat2, Int) = {
    var arr = Array.ofDim[(Double, Int)](eVals.size)
    for (i <- 0 until eVals.size) arr(i) = (eVals.get(i).abs, i)
    arr = arr.sortBy { x => -x._1 }

    // With k <= 0, kUsed is the count before the largest drop between neighbouring sorted
    // magnitudes. For example, 9, 8, 1 gives drops 1 and 7, so kUsed is 2. If all drops are zero,
    // it stays 2.
    val kUsed = if (k > 0) k else {      
      var maxDelta = 0d
      var maxK = 2
      for (i <- 1 until arr.size) {
        val delta = (arr(i)._1 - arr(i - 1)._1).abs
        if (delta > maxDelta) {
          maxDelta = delta
          maxK = i
        }
      }

      maxK
    }

    val vals = fact1d.make(kUsed)
    for (i <- 0 until kUsed) vals.set(i, eVals.get(arr(i)._2))

    val rows = eVecs.rows
    val vecs = fact2d.make(rows, kUsed)
    // Column i of the result is the eigenvector whose eigenvalue is at vals(i).
    for (i <- 0 until kUsed; j <- 0 until rows)
      vecs.set(j, i, eVecs.get(j, arr(i)._2))

    (vals, vecs, kUsed)
  }

  def main(args: Array[String]) = {
    if (args.isEmpty) {
      println("<k> <rows> <columns> <rows-first ...>")
      sys.exit(0)
    }

    val k = args(0).toInt
    val rows = args(1).toInt
    val cols = args(2).toInt
    val nElems = rows * cols
    val elems = args.drop(3).take(nElems).map(_.toDouble)

    val mat = fact2d.make(rows, cols)
    var i = 0
    // Consecutive arguments fill each row left to right before moving to the next row.
    for (r <- 0 until rows; c <- 0 until cols) {
      mat.set(r, c, elems(i))
      i += 1
    }

    println("mat:\n" + matToStr(mat))

    val (eVals, eVcts,_) = solve(mat, k)
    println("eVcts:\n" + matToStr(eVcts))
    println("eVals:\n" + vectToStr(eVals))
  }
}
