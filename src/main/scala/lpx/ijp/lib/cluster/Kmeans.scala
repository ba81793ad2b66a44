package lpx.ijp.lib.cluster

import scala.math._
import lpx.ijp.lib.rng.RngBase

/**
 *  The classical Kmeans algorithm.
 */
object Kmeans {
  
  /**
   * Reads kGiven three ways and clamps k to [2, vects.length]: 100 vectors give 10 for 10, 0.1 or
   * -10. A kGiven of zero, strictly between 1 and 2, or NaN matches no branch and throws. With
   * fewer than 2 vectors the result is 2, which exceeds the count.
   */
  def calcK(kGiven:Double, vects:Array[Array[Float]]) =
    if (kGiven >= 2)  max(min(round(kGiven).toInt, vects.length), 2)
    else if (kGiven > 0 & kGiven <= 1) max(min(round(vects.length * kGiven).toInt, vects.length), 2)
    else if (kGiven < 0)  max(min(round(-(vects.length / kGiven)).toInt, vects.length), 2)
    else throw new IllegalArgumentException("kGiven")
  
  /**
   *  vectors should have length with same value.
   * 
   *  @param kGiven The specification of number of clusters. 
   *   If this value is a positive integer, it's the number of clusters.
   *   If this value is positive less equal to 1, the number of clusters is calculated as number of vectors multiplied by this factor (cluster-size-factor).
   *   If this value is negative integer, dividing number of vectors by this (cluster-size) will make the number of clusters. 
   * 
   *  @return tuple of  
   *    (cluster assignment indexed by input vector index, 
   *    the means(centroid) represented by vector, 
   *    the error metric of this clustering result)  
   */
  def proc(input:Array[Array[Float]], kGiven:Double):(Array[Int], Array[Array[Float]], Float) = 
    // Uses every component of the vectors. An empty input fails here on input(0).
    proc(input, kGiven, input(0).length, RngBase())
  
  def proc(input:Array[Array[Float]], kGiven:Double, dim:Int):(Array[Int], Array[Array[Float]], Float) = 
    proc(input, kGiven, dim, RngBase())
    
  def proc(input:Array[Array[Float]], kGiven:Double, rnd:RngBase):(Array[Int], Array[Array[Float]], Float) = 
    proc(input, kGiven, input(0).length, rnd)
    
  def proc(input:Array[Array[Float]], kGiven:Double, dim:Int, rnd:RngBase):(Array[Int], Array[Array[Float]], Float) = {
    val num = input.length   //number of input elements
    // Only the first dim components of each vector take part in distances, means and the error.
    require (dim <= input(0).length, "dim too large")
    
    //calculate the actual k for this input 
    val k:Int = calcK(kGiven, input)
    // Can fail only when there are fewer than 2 vectors, since calcK never returns below 2.
    require(k >= 2 && k <= num, "invalid k")
        
    //assign elements to clusters randomly as initialization  
    val assign = Array.ofDim[Int](num)
    // Shuffling and then dealing i % k round-robin puts every cluster at a random start with at
    // least one element, because k <= num. Cluster sizes differ by at most one.
    val idxs   = Array.range(0, num)
    rnd.shuffleInSitu(idxs)
    
    var i = 0
    while (i < num) {
      assign(idxs(i)) = i % k
      i += 1
    }
    
    //record the means of each cluster as output
    val mean = Array.ofDim[Float](k, dim) 
    
    /** 
     *  Calculate the squared distance between the input vector and the mean vector.
     *  If the mean vector has infinity, then return max-value.
     */
    @inline def toDistSq(inputIdx:Int, meanIdx:Int):Float = {
      val m = mean(meanIdx)
      // An infinite first component marks an empty cluster. MaxValue lets any finite distance beat
      // it in expect.
      if (m(0) == Float.PositiveInfinity) Float.MaxValue
      else {
        val d = input(inputIdx)
        var idx = 0
        var acc = 0f
        while (idx < dim) {
          val diff = d(idx) - m(idx)
          acc += diff * diff
          idx += 1
        }
        acc
      }
    }
  
  
    //the 2 step of K-means
      
    /** 
     *  maximization step - 
     *  Recalculate the mean of the cluster from its assigned elements
     */
    @inline def maximize(meanIdx:Int) {
      val m = mean(meanIdx)
      var idx = 0
      // The mean arrays are reused across iterations, so sums must restart from zero.
      while (idx < dim) { m(idx) = 0f; idx += 1 }
      
      //calculate sum of assigned elements
      var n = 0
      var i = 0
      while (i < num) {
        if (assign(i) == meanIdx) {
          n += 1
          var j = 0
          while (j < dim) { m(j) += input(i)(j); j+= 1}
        }
        i += 1
      }
      
      //calculate mean of assigned elements
      
      def setInf() { m(0) = Float.PositiveInfinity}
      
      def recalcMean() {
        var i = 0
        while (i < dim) {
          m(i) /= n
          i += 1
        }
      }
      
      // An empty cluster keeps its infinity marker instead of dividing by zero. It can be returned
      // that way in the output means.
      if (n == 0) setInf()
      else recalcMean()
    }
    
    /**
     * expectation step - 
     * Reassign the input element to the nearest mean.
     * 
     * @return true if the assignment of this input is changed
     */
    @inline def expect(inputIdx:Int):Boolean = {
      var nearMeanIdx = 0
      var nearDistSq = toDistSq(inputIdx, 0)
      
      var meanIdx = 1
      while (meanIdx < k) {
        val distSq = toDistSq(inputIdx, meanIdx)
        // Strict comparison sends ties to the lowest cluster index.
        if (distSq < nearDistSq) {
          nearDistSq = distSq
          nearMeanIdx = meanIdx
        }
        meanIdx += 1
      }
      
      // Reporting the change drives the outer loop's stopping test.
      if (assign(inputIdx) == nearMeanIdx) false
      else {
        assign(inputIdx) = nearMeanIdx
        true
      }
    }
      
    
    var reAssign = 0   //number of input elements that their neares mean is changed
    
    //expectation-maximization loop
    do {
      // Means are computed first because the assignment starts as the random deal rather than from
      // centroids. There is no iteration cap: the loop ends only when a full pass changes nothing.
      var i = 0
      while (i < k) {
        maximize(i)
        i += 1
      }
      
      reAssign = 0
      i = 0
      while (i < num) {
        if (expect(i)) reAssign += 1
        i += 1
      }
    } while (reAssign > 0)
    
    (assign, mean, sqErrorFunc(input, dim, assign, mean))
  }
  
  //The squared-error clustering function
  private def sqErrorFunc(input:Array[Array[Float]], dim:Int, 
                          assign:Array[Int], mean:Array[Array[Float]]):Float = {
    val num = input.length
    var i = 0
    var acc = 0f
    while (i < num) {
      val d = input(i)
      val m = mean(assign(i))
      var j = 0
      while (j < dim) {
        val diff = d(j) - m(j)
        acc += diff * diff
        j += 1
      }
      i += 1
    }
    acc
  }
  
  
  /**
   * @param kGiven the k-given that will be used to calculate k
   * @param dim the specified output dimension
   * @return the centroids for quantization
   */
  def getRandomCentroids(input:Array[Array[Float]], kGiven:Double, dim:Int):Array[Array[Float]] =
    getRandomCentroids(input, kGiven, dim, RngBase())
  
  def getRandomCentroids(input:Array[Array[Float]], kGiven:Double, dim:Int, rnd:RngBase):Array[Array[Float]] =
    // Takes k distinct input positions as centroids, cut to dim components.
    rnd.shuffle(input).take(calcK(kGiven, input)).map(_.take(dim))
   
  /** assign multiple input vectors to the learnt centroids */
  def assignVectors(inputVectors:Array[Array[Float]], centroids:Array[Array[Float]]):Array[Int] =
    inputVectors.map(iv => assignVector(iv, centroids))
    
  /** assign input vector to the closest centroid */
  def assignVector(inputVector:Array[Float], centroids:Array[Array[Float]]):Int = {
    // Returns -1 when no centroid scores below Float.MaxValue, e.g. an empty array.
    // Infinity-marked centroids give an infinite distance and are never picked.
    var idx = -1
    var bestDistSq = Float.MaxValue
    centroids.zipWithIndex.foreach{case (centroid, i) =>
      var acc = 0f
      var j = 0
      // Compares only centroid.length components, so input vectors must be at least that long.
      while (j < centroid.length) {
        val diff = inputVector(j) - centroid(j)
        acc += diff * diff
        j += 1
      }
      if (acc < bestDistSq) {
        bestDistSq = acc
        idx = i
      }
    }
    idx
  }
}
