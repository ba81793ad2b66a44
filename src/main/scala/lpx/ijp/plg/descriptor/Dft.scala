/*
 * Naive discrete Fourier transform over parallel real and imaginary arrays, used in both
 * directions to turn polygon vertices into descriptors and back.
 */
package lpx.ijp.plg.descriptor

object Dft {
  /**
   * Computes DFT (or IDFT) with naive O(n^2) algorithm.
   */
  def computeDft(isInv: Boolean, inReal: Array[Double], inImag: Array[Double], outReal: Array[Double], outImag: Array[Double]) {
    val n = inReal.size
    // The forward pass multiplies by e^(-i·2πtk/n), expanded in the sin terms below, and the
    // inverse flips the sign. The length n comes from inReal, and every other array must hold at
    // least n entries.
    val pi2perN = if (isInv) -2 * math.Pi / n else 2 * math.Pi / n
    
    for (k <- 0 until n) {
      var sumReal = 0.0
      var sumImag = 0.0
      for (t <- 0 until n) {
        val angle = pi2perN * t * k
        val cosVal = math.cos(angle)
        val sinVal = math.sin(angle)
        sumReal +=  inReal(t) * cosVal + inImag(t) * sinVal
        sumImag += -inReal(t) * sinVal + inImag(t) * cosVal
      }
      outReal(k) = sumReal
      outImag(k) = sumImag
    }
    
    // Only the inverse divides by n, so a forward pass followed by an inverse pass gives back the
    // inputs up to rounding.
    if (isInv) {
      for (k <- 0 until n) {
        outReal(k) /= n
        outImag(k) /= n
      }
    }
  }
}
