/*
 * Linearly maps source pixel intensities onto a destination range, clipping values outside the
 * source bounds.
 */
package lpx.ijp.plg.filter2d

trait ToTypeCommon {
  import ij.process.ImageProcessor
  protected def scaleIntensity(
      ipSrc: ImageProcessor,
      ipDst: ImageProcessor,
      minSrcVal: Double,
      maxSrcVal: Double,
      maxDstVal: Int) {
    val diff = maxSrcVal - minSrcVal
    // If the two source bounds are equal, nothing is written to ipDst.
    if (diff != 0) {
      val range = maxDstVal / diff
      for (i <- 0 until ipSrc.getPixelCount) {
        val oldVal = ipSrc getf i
        val newVal = oldVal match {
          case _ if oldVal < minSrcVal => 0
          case _ if oldVal > maxSrcVal => maxDstVal
          // Example: bounds 10 to 20 and maxDstVal 255 give range 25.5, so a pixel of 14 becomes
          // 102.
          case _ => ((oldVal - minSrcVal) * range).round.toInt
        }
        ipDst.set(i, newVal)
      }
    }
  }
}
