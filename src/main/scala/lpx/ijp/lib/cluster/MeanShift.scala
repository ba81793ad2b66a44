/*
 * Finds mean-shift modes of float vectors: from a start point, the mean of all inputs within the
 * radius replaces the point until it stops moving. Modes closer than the fuse length are then
 * averaged together, and the scan repeats until nothing changes. getPrototypeVectors climbs only
 * from inputs not yet covered by an earlier climb. getClusterIds climbs from every input in
 * parallel and numbers the distinct modes in order of first appearance.
 */
package lpx.ijp.lib.cluster

import scala.collection.mutable

import lpx.ijp.lib.Util

/** @param input array of vectors
  * @param radius distance from sampling circle center to border
  * @param fuse 2 modes closer than this will be fused, non-positive to disable fusing
  */
final class MeanShift(input: Array[Array[Float]], radius: Double, fuse: Double) {

  private val nVect = input.length
  /**
   * An empty input array fails here, when the object is built.
   */
  private val nDim = input(0).length

  private val radiusSq = radius * radius

  private def isIn(vectA: Array[Float])(idxB: Int): Boolean = isInRange(vectA, input(idxB), radiusSq)

  private val fuseSq = fuse * fuse

  private def toBeFuse(vectA: Array[Float], vectB: Array[Float]): Boolean = isInRange(vectA, vectB, fuseSq)

  private def isInRange(vectA: Array[Float], vectB: Array[Float], rangeSq: Double): Boolean = {

    // The partial sum is checked after each dimension, so forall stops early. The test is strict,
    // so a point exactly at the bound counts as outside.
    var acc = 0f
    (0 until nDim) forall { i =>
      // r2 = sum (xi - xo)^2
      val diff = vectA(i) - vectB(i)
      acc += diff * diff
      acc < rangeSq
    }
  }

  private def addInSitu(vectAcc: Array[Float], idx: Int): Unit =
    addInSitu(vectAcc, input(idx))

  private def addInSitu(vectAcc: Array[Float], vectSrc: Array[Float]): Unit = {
    for (i <- 0 until nDim) {
      vectAcc(i) += vectSrc(i)
    }
  }

  // a lot side effect
  private def fromVectInSitu(curMean: Array[Float], touched: Option[Array[Boolean]] = None): Unit = {

    // The loop ends only when the new mean equals the old one exactly, with no tolerance.
    var isDiffer = true
    while (isDiffer) {

      val accVect = Array.ofDim[Float](nDim)
      val nNears = (0 until nVect).foldLeft(0) { (acc, i) =>
        if (isIn(curMean)(i)) {
          touched foreach (_(i) = true)
          addInSitu(accVect, i)
          acc + 1
        } else acc
      }

      // The start vector lies at distance zero from itself, so with radius 0 the strict test 0 < 0
      // excludes it and this require throws.
      require(nNears != 0, "empty")

      isDiffer = false
      for (j <- 0 until nDim) {
        val newMean = accVect(j) / nNears
        if (curMean(j) - newMean != 0) isDiffer = true
        curMean(j) = newMean
      }

    }
  }

  def fromIdx(idx: Int): Array[Float] = {

    val ret = input(idx).clone
    fromVectInSitu(ret)
    ret
  }

  def getPrototypeVectors: Array[Array[Float]] = {
    val touched = Array.ofDim[Boolean](nVect)
    val prototypes =
      // Vectors swept into an earlier window start no climb of their own, so the result depends on
      // input order.
      for (i <- 0 until nVect if !touched(i)) yield {
        val prototypeVector = input(i).clone
        fromVectInSitu(prototypeVector, Some(touched))
        prototypeVector
      }

    fuseNearsInSitu(prototypes.toArray)

    // The fused values are written into the same inner arrays, so prototypes sees them. Equal
    // modes are then dropped by comparing their text forms.
    prototypes.map(_ mkString " ").distinct.map(_ split " " map (_.toFloat)).toArray
  }

  def fromIdxs(idxs: Array[Int]): Array[Array[Float]] = {

    val ret = idxs map fromIdx
    fuseNearsInSitu(ret)
    ret
  }

  def fuseNearsInSitu(means: Array[Array[Float]]): Unit = {

    if (fuse <= 0) return

    def isDiffer(vectA: Array[Float], vectB: Array[Float]): Boolean =
      (0 until nDim).exists(i => vectA(i) != vectB(i))

    val accVect = Array.ofDim[Float](nDim)
    var i = 0
    while (i < means.length) { // unable to for

      val vectI = means(i)
      // accVect begins as vector i, and the neighbours within fuse range are added to it.
      vectI copyToArray accVect

      val nearIdxs = Util accArr { buf: mutable.ArrayBuffer[Int] =>
        buf += i
        for (j <- 0 until means.length) if (i != j) {

          val vectJ = means(j)
          if (toBeFuse(vectI, vectJ)) {
            buf += j
            addInSitu(accVect, vectJ)
          }}}

      if (nearIdxs.length >= 2) {

        val nNears = nearIdxs.length
        val fused = accVect map (_ / nNears)
        // Modes at 0 and 0.5 with fuse 1 both become 0.25. Because vector i moved, the scan
        // restarts from index 0.
        if (isDiffer(vectI, fused)) i = -1 // retry

        nearIdxs foreach (fused copyToArray means(_))
      }

      i += 1
    }
  }

  def getClusterIds: Array[Int] = {

    val acc = Array.ofDim[Array[Float]](nVect)
    Util.parallelIter(nVect)((idx, thr) => acc(idx) = fromIdx(idx))
    fuseNearsInSitu(acc)

    val prototypeVectorStrs = acc map (_ mkString " ")
    val hash = (Util accMap { hash: mutable.HashMap[String, (Int, Int)] =>
      for ((pvs, i) <- prototypeVectorStrs.zipWithIndex) {
        // Each distinct string keeps its first index and the count of strings seen before it, so
        // modes A, B, A get ids 0, 1, 0.
        hash getOrElseUpdate (pvs, (i, hash.size))
      }}).toMap

    prototypeVectorStrs map (pvs => hash(pvs)._2)
  }
}
