package lpx.ijp.plg.filter2d

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{ IntensityFeatures, Img16, Img8, ProcConv, ProcStk, UtilImg }
/**
 * Converts an image stack to short type (16-bit).
 */
object ToShortType extends ToTypeCommon {
  /**
   * Largest unsigned 16-bit value: 32767 * 2 + 1 = 65535, computed in Int so it does not overflow.
   */
  private val maxDstVal = Short.MaxValue * 2 + 1

  object Common {
    def procSli(ip: ImageProcessor, minV: Double, maxV: Double): ImageProcessor =
      Img16.mkRet(ip) { ipDst => scaleIntensity(ip, ipDst, minV, maxV, maxDstVal) }
  }

  /**
   * Converting to short type with scaling (linear mapping) using specified min/max values.
   */
  final class With(low: Double, hi: Double) extends ProcConv {
    override def titlePostfix: String = mkTitle("to16w", low, hi)
    override def procSli(ip: ImageProcessor): ImageProcessor = Common.procSli(ip, low, hi)
  }

  /**
   * Converting to short type with rounding and clamping to the destination range, no scaling.
   */
  object NoScale extends ProcConv {
    override def titlePostfix: String = mkTitle("to16N")
    override def procSli(ip: ImageProcessor): ImageProcessor =
      Img16.mkRet(ip) { ipDst =>
        for (i <- 0 until ip.getPixelCount) {
          val v = ip.getf(i).round
          // Out-of-range values are clamped, not wrapped: -3.6 becomes 0 and 70000.4 becomes
          // 65535.
          ipDst.setf(i,
            if (v > maxDstVal) maxDstVal.toFloat
            else if (v < 0) 0.0f else v)
        }
      }
  }

  /**
   * Converting to short type with scaling (linear mapping) using slice min/max values.
   */
  object SliScale extends ProcConv {
    override def titlePostfix: String = mkTitle("to16Sli")
    override def procSli(ip: ImageProcessor): ImageProcessor = {
      // Each slice is stretched by its own range, so intensities are not comparable between
      // slices.
      val (minV, maxV) = IntensityFeatures.minMax(ip)
      Common.procSli(ip, minV, maxV)
    }
  }

  /**
   * Converting to short type with scaling (linear mapping) using stack min/max values.
   */
  object StkScale extends ProcStk {
    override def titlePostfix: String = mkTitle("to16Stk")
    override def procStk(ist: ImageStack): ImageStack = {
      // One range for the whole stack gives every slice the same mapping.
      val (minV, maxV) = IntensityFeatures.minMax(ist)
      UtilImg.ist2ist(ist, Common.procSli(_, minV, maxV))
    }
  }

  /**
   * Check for short type. If that's not the case, convert with scaling (linear mapping) using stack min/max values.
   */
  object StkScaleIfNotShort extends ProcStk {
    override def titlePostfix: String = mkTitle("to16Stkn")
    override def procStk(ist: ImageStack): ImageStack =
      // A stack that is already 16-bit keeps its values unscaled.
      if (Img16 is ist) UtilImg dup ist
      else StkScale(ist)
  }
}
