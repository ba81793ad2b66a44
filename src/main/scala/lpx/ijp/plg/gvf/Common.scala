package lpx.ijp.plg.gvf

import lpx.ijp.lib.UtilImg

object Common {
  
  /** returns a copy of arr */
  def copyArr(arr: Array[Array[Float]]): Array[Array[Float]] = {
    val (dimX, dimY) = UtilImg.dim2(arr)
    val arrDst = Array.ofDim[Float](dimY, dimX)
    copyArr(arr, arrDst)
    arrDst
  }
  
  /** copy src to dst */
  def copyArr(arrSrc: Array[Array[Float]], arrDst: Array[Array[Float]]) {
    val (dimX, dimY) = UtilImg.dim2(arrSrc)
    // Sizes come from the source, so dst must be at least that large.
    for (j <- 0 until dimY; arrDstJ = arrDst(j); arrSrcJ = arrSrc(j); i <- 0 until dimX) 
      arrDstJ(i) = arrSrcJ(i)
  }
  
  /**
   * This returns dimY rows of dimX values.
   */
  def mkArr(dimX: Int, dimY: Int, proc: (Int, Int) => Float) =
    (0 until dimY).map{ j => (0 until dimX).map{ i => proc(i, j) }.toArray }.toArray
  
  def normalizeInSitu(arrSrc: Array[Array[Float]], max: Float) {
    val (minSrc, maxSrc) = getMinMax(arrSrc)
    val (dimX, dimY) = UtilImg.dim2(arrSrc)
    // Values are shifted by minSrc and scaled by max/(maxSrc-minSrc). A constant array divides by zero.
    for (j <- 0 until dimY; arrSrcJ = arrSrc(j); i <- 0 until dimX) arrSrcJ(i) =
      ((arrSrcJ(i) - minSrc) / (maxSrc - minSrc)) * max
  }
  
  def getMinMax(arr: Array[Array[Float]]) = {
    // An empty array throws here.
    val flat = arr.flatten
    (flat.min, flat.max)
  }
  
}
