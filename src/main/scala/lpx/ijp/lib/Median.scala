/*
 * Finds the median of an array of numbers in two ways and times them against each other. Both ways
 * reorder the caller's array in place and return the element at index (n-1)/2, the lower middle
 * for even n. One sorts the whole array, the other runs a partition-based selection. The main
 * entry point benchmarks both ways on random integers.
 */
package lpx.ijp.lib

import Util._

object Median extends AppBase {
  /**
   * For 4 elements this returns sorted index 1. An empty array throws.
   */
  def bySort (vals :Array[Double]) = {
    java.util.Arrays.sort(vals)
    vals((vals.size-1) / 2)
  }
  def bySort (vals :Array[Float]) = {
    java.util.Arrays.sort(vals)
    vals((vals.size-1) / 2)
  }
  def bySort (vals :Array[Int]) = {
    java.util.Arrays.sort(vals)
    vals((vals.size-1) / 2)
  }

  def byModifind (vals :Array[Double]) :Double = byModifind (vals, vals.size) 
  /**
   * Only the first size elements are read. Tracing 5,1,4,2,3 with k=2, partitions narrow the range
   * until l passes r, and 3 is returned.
   */
  def byModifind (vals :Array[Double], size :Int) = {
    val k = (size-1)/2
    var l = 0
    var r = size-1
    var med = vals(k)
    // Elements left of l are no larger than those inside l..r, and those right of r are no
    // smaller, so index k always stays in the bracket.
    while (l < r) {
      var i = l
      var j = r
      do {
        while (vals(i) < med) i += 1
        while (med < vals(j)) j -= 1
        val tmp = vals(j); vals(j) = vals(i); vals(i) = tmp
        i = i+1
        j = j-1
      } while (!(j < k || i > k))
      if (j < k) l = i
      if (k < i) r = j
      med = vals(k)
    }
    med
  }
  def byModifind (vals :Array[Float]) :Float = byModifind (vals, vals.size) 
  def byModifind (vals :Array[Float], size :Int) = {
    // Here an empty input gives NaN, while the Double and Int versions throw at vals(k).
    if (size == 0) Float.NaN
    else {
      val k = (size-1)/2
      var l = 0
      var r = size-1
      var med = vals(k)
      while (l < r) {
        var i = l
        var j = r
        do {
          while (vals(i) < med) i += 1
          while (med < vals(j)) j -= 1
          val tmp = vals(j); vals(j) = vals(i); vals(i) = tmp
          i = i+1
          j = j-1
        } while (!(j < k || i > k))
        if (j < k) l = i
        if (k < i) r = j
        med = vals(k)
      }
      med
    }
  }
  def byModifind (vals :Array[Int]) :Int = byModifind (vals, vals.size) 
  def byModifind (vals :Array[Int], size :Int) = {
    val k = (size-1)/2
    var l = 0
    var r = size-1
    var med = vals(k)
    while (l < r) {
      var i = l
      var j = r
      do {
        while (vals(i) < med) i += 1
        while (med < vals(j)) j -= 1
        val tmp = vals(j); vals(j) = vals(i); vals(i) = tmp
        i = i+1
        j = j-1
      } while (!(j < k || i > k))
      if (j < k) l = i
      if (k < i) r = j
      med = vals(k)
    }
    med
  }

  // -- Bench ------------------------

  private def setRandomIntArr (rnd :lpx.ijp.lib.rng.RngBase, arr :Array[Int]) :Unit = 
    for (i <- 0 until arr.size) arr(i) = rnd.nextInt
  
  private def bench (n :Int, iter :Int) :Unit = { 
    val arrRnd = new Array[Int](n)
    setRandomIntArr(lpx.ijp.lib.rng.RngBase(n), arrRnd)
    val arrWork = new Array[Int](n)

    // The bare copy time is subtracted from the later timings.
    val (d, _) = getBenchMs(iter, { System.arraycopy(arrRnd, 0, arrWork, 0, n) })
    println ("arraycopy:   %s iter, %s ms/iter, %s ms".format(iter, d, iter*d))

    // The pristine data is recopied every iteration because both methods reorder arrWork.
    val (d1, i1) = getBenchMs(iter, { System.arraycopy(arrRnd, 0, arrWork, 0, n); bySort(arrWork) })
    println ("by Sort:     %s iter, %s ms/iter, %s ms, %s".format(iter, d1-d, (d1-d)*iter, i1.toString))

    val (d2, i2) = getBenchMs(iter, { System.arraycopy(arrRnd, 0, arrWork, 0, n); byModifind(arrWork) })
    println ("by Modifind: %s iter, %s ms/iter, %s ms, %s".format(iter, d2-d, (d2-d)*iter, i2.toString))
  }

  def main (args :Array[String]) :Unit = {
    if (args.size != 2) usage("<elems> <iter>")
    bench(args(0).toInt, args(1).toInt)
  }
}
