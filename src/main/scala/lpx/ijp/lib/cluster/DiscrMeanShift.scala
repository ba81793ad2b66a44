package lpx.ijp.lib.cluster

import scala.collection.mutable.ArrayBuffer

import lpx.ijp.lib.Util._

// TODO use Myfloat
//   and term : check termination
/**
 * DiscrMeanShift clusters vectors using the Discreted Mean Shift method.
 * 
 * @param input Vectors to be clustered, with idxs \[sample\]\[dim\].
 * @param radius Radius to use when determining neighbors.  Neighbors are those within radius distance of the center.
 */
class DiscrMeanShift(input: Array[Array[Real]], radius: Real) {
  private val nVect = input.size
  /**
   * The dimension comes from the first vector, so input must be non-empty.
   */
  private val nDim = input(0).size
  /**
   * Squared distances are compared, so no square root is needed.
   */
  private val radiusSq = radius*radius

  /**
   * Cache of each vector's final index; -1 means not yet resolved.
   */
  private val startIdxToFinalIdx = Array.fill(nVect)(-1)

  /**
   * Return the final index, as stored in `startIdxToFinalIdx`, of the cluster that the vector belongs to
   * @param idx index of the vector
   */
  def fromIdx(idx: Int): Int = {
    val fin = startIdxToFinalIdx(idx)
    if (fin != -1) return fin

    val buf = ArrayBuffer[Int]()
    var cur = idx
    // Repeatedly moves to the member nearest the neighbourhood mean, until it reaches a fixed
    // point or a vector already resolved. Every vector on the path then gets that result.
    while (true) {
      val i = startIdxToFinalIdx(cur)
      if (i != -1) {
        buf.foreach{idx => startIdxToFinalIdx(idx) = i}
        return i
      }
      buf += cur

      val newIdx = getDiscrCenteroid(getNears(cur))
      if (newIdx == cur) {
        buf.foreach{idx => startIdxToFinalIdx(idx) = cur}
        return cur
      }
      cur = newIdx
    }

    return -1 // shut compiler up
  }

  /**
   * @return prototype vectors
   */
  def getPrototypeVectors = {
    val indi = Range(0, input.size).map{i => fromIdx(i)}
    // distinct keeps first-seen order; rows are cloned so callers cannot change input.
    indi.distinct.map{i => input(i).clone}.toArray
  }

  /**
   * @param vectA a vector \[dim\]
   * @param vectB a vector \[dim\]
   * @return distance between vectA and vectB, squared
   */
  private def calcDistSq(vectA: Array[Real], vectB: Array[Real]): Real = {
    var acc = 0.0f
    // TODO use saxpy
    for (i <- 0 until nDim) {
      val diff = vectA(i) - vectB(i)
      acc += diff*diff
    }
    acc
  }
  /**
   * @param idxA idx to a vector \[dim\] in `input`
   * @param vectB a vector \[dim\]
   * @return distance between vectors idxA and vectB, squared
   */
  private def calcDistSq(idxA: Int, vectB: Array[Real]): Real = calcDistSq(input(idxA), vectB)

  /**
   * @param nears idxs representing a cluster
   * @return a vector \[dim\] representing centroid of cluster
   */
  private def getCenteroid(nears: Array[Int]): Array[Real] = {
    val arr = new Array[Real](nDim)
    val nearsSize = nears.size
    for (ni <- nears) {
      val n = input(ni);
      // TODO use saxpy
      for (j <- 0 until nDim) arr(j) += n(j)
    }
    for (i <- 0 until nDim) arr(i) /= nearsSize.toFloat
    arr
  }

  /**
   * @param nears idxs representing a cluster
   * @return the vector closest to the centroid (but still in `nears`); its idx
   */
  private def getDiscrCenteroid(nears: Array[Int]): Int = {
    val c = getCenteroid(nears)
    var minDistSq = Float.MaxValue
    var minIdx = -1
    for (n <- nears) {
      val distSq = calcDistSq(n, c)
      // Strict < keeps the lowest index among ties, since nears is in ascending order.
      if (distSq < minDistSq) {
        minDistSq = distSq
        minIdx = n
      }
    }
    minIdx
  }

  /**
   * @param center idx to a vector \[dim\]
   * @return idxs of the vectors within radius of center, center included
   */
  private def getNears(center: Int): Array[Int] = {
    val centerVector = input(center)
    // center is always kept, so the set is never empty and getCenteroid never divides by zero.
    Range(0,input.size).
      filter{i => i == center || calcDistSq(i, centerVector) <= radiusSq}.
      toArray
  }
}
