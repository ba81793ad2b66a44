package lpx.ijp.lib.supl

import lpx.ijp.lib.Util
import lpx.ijp.lib.ImgF
import cern.colt.matrix.DoubleFactory2D

/** a distance matrix */
class DistMat(val matrix:Array[Array[Float]]) {

  /** matrix.size() */
  val numDim = matrix.size
  
  /** number of the interactions of this system*/
  val numInteracts = numDim * (numDim - 1)
  
  require(numDim > 1, "numDim must be > 1")
  // Squareness is checked on row 0 only; other rows are assumed to match.
  require(matrix.apply(0).length == numDim, "size mismatch")
  
  def this(dim:Int) { this(Array.ofDim[Float](dim, dim))}
  
  def zeros = new DistMat(Array.ofDim[Float](numDim, numDim))
  
  /**
   * Deep copy, so divideBy leaves this matrix unchanged.
   */
  def dup = {
    val newMat = Array.ofDim[Float](numDim, numDim)
    val range = 0 until numDim
    range.foreach { i =>
      val newMatI = newMat.apply(i)
      val matI = matrix.apply(i)
      range.foreach { j => newMatI(j) = matI(j) }
    }
    new DistMat(newMat)
  }
  
  def divideBy(x:Float) = {
    val ret = dup
    ret.divideByInSitu(x)
    ret
  }
  
  def divideByInSitu(x:Float) { 
    // Multiplies by the reciprocal. x = 0 turns nonzero entries into Infinity and zeros into NaN.
    val divX = 1f / x
    0 until numDim foreach { i =>
      val thisMatI = matrix(i)
      0 until this.numDim foreach { j => 
        thisMatI(j) *= divX
      }
    }
  }
  
  /** the matrix addition */
  def add(that:DistMat) = {
    require(that.numDim == numDim, "dimension mismatch")
    val newMat = Array.ofDim[Float](numDim, numDim)
    0 until this.numDim foreach { i =>
      val thisMatI = this.matrix(i)
      val thatMatI = that.matrix(i)
      val newMatI = newMat(i)
      0 until this.numDim foreach { j =>
        newMatI(j) = thisMatI(j) + thatMatI(j)
      }
    }
    new DistMat(newMat)
  }
  
  /** print the content to stdout */
  def printout() {
    print("#")
    0 until this.numDim foreach {i => print("    \t%04d ".format(i))}
    println()
    0 until this.numDim foreach {i =>
      print("%04d\t".format(i))
      0 until this.numDim foreach {j => print("%s ".format(matrix(i)(j))) }
      println
    }
  }

  /** 
   *  get top `num` of the closest atom pairs 
   *
   *  @param num the number of desired close atom pairs
   *  @return a `String` describing (by lines) those atom pairs with format `"%s %s %s %s"`.
   *    In every line those numbers means **ranking**, **indexA**, **indexB**, **distanceAB**.
   */
  def getNearPairsAsStr(num:Int) = getBestPairsAsStr(num, false)
  
  /** 
   *  get top `num` of the farthest atom pairs 
   *  @see [[getNearPairsAsStr]]
   */
  def getFarPairsAsStr(num:Int) = getBestPairsAsStr(num, true)

  private def getBestPairsAsStr(num:Int, wantFar:Boolean) : String = Util.withStrBuilder{ sb:StringBuilder =>
    if(num>numInteracts / 2){
      sb.append(getBestPairsAsStr(numInteracts / 2, wantFar))
    } else {
      // Only pairs with i < j, so each unordered pair appears once: 4 atoms give 6 pairs.
      val dists = for(
        i <- 0 until numDim - 1; 
        j <- i + 1 until numDim) yield { new Dist(matrix(i)(j), i, j) }
      // Negating the key sorts farthest first.
      val sortedDists = if(wantFar) dists.sortBy(- _.dist) else dists.sortBy(_.dist)
      0 until num foreach {i =>
        val di = sortedDists(i)
        // The rank is 1-based.
        sb.append("%s %s %s %s\n".format(i+1, di.idxA, di.idxB, di.dist))
      }
    }
  }
  
  /** turn the content to be Arff */
  def toArff(relation:String="default") = {
    new Arff(
      relation = relation,
      attrs = 0 until numDim map { i => new AttrNumeric(i.toString) } toArray,
      valLines = matrix
    )
  }
  
  /** turn this matirx to be an image-processor */
  def toIp = {
    ImgF.mkRet(numDim, numDim){ ipDst =>
      (0 until numDim).par foreach { y =>
        val matY = matrix(y)
        0 until numDim foreach {x => ipDst.setf(x, y, matY(x))}
      }
    }
  }
  
  def toColtMat = {
    val cvColtMat = DoubleFactory2D.dense.make(numDim, numDim)
    0 until this.numDim foreach { i =>
      val matI = this.matrix(i)
      0 until this.numDim foreach { j =>
        val elem = matI(j)
        // Skipping zeros gives the same result, since a fresh dense matrix starts at zero.
        if(elem != 0f) cvColtMat.set(i, j, elem)
      }
    }
    cvColtMat
  }
  
  /** 
   *  turn the content into a new one, which is ready for being the input of
   *  proximity matrix
   *  
   *  - set diagonal to `1` 
   *  - zero-center
   *  - multiply by `0.5`
   */
  def toCvForProximityMatrix = {
    // Double centering with the diagonal forced to 1: 0.5 * (m_ij - rowMean_i - colMean_j +
    // grandMean). For n=2 with off-diagonal 3, all means are 2, so off-diagonal entries become 0.5
    // and diagonal entries -0.5.
    var avg = 0f
    val avgHori = Array.ofDim[Float](numDim)
    val avgVirt = Array.ofDim[Float](numDim)
    0 until numDim foreach { i =>
      val mi = matrix(i)
      0 until numDim foreach { j =>
        val mij = if(i==j) 1f else mi(j)
        avg += mij
        avgHori(i) += mij
        avgVirt(j) += mij
      }
    }
    // numDim*numDim is computed as an Int, then the division is done in Float.
    avg /= numDim*numDim
    val perNumDim = 1f / numDim
    0 until numDim foreach { i =>
      avgHori(i) *= perNumDim
      avgVirt(i) *= perNumDim
    }
    val matDst = this.zeros
    0 until numDim foreach { i =>
      val srcI = this.matrix(i)
      val dstI = matDst.matrix(i)
      val avgHoriI = avgHori(i)
      0 until numDim foreach {j =>
        val mij = if(i==j) 1f else srcI(j)
        dstI(j) = 0.5f * (mij - avgHoriI - avgVirt(j) + avg)
      }
    }
    matDst
  }
  
  final class Dist(val dist:Float, val idxA:Int, val idxB:Int) {}
  
}

object DistMat {
  def apply(matrix: Array[Array[Float]]) = new DistMat(matrix)
}
