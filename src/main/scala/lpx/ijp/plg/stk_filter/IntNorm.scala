/*
 * Normalizes each slice as (value − subtractBy offset) / divideBy scale, with both taken from the
 * same statistics.
 */
package lpx.ijp.plg.stk_filter

import java.awt.Rectangle

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgF, ProcConv}

private[stk_filter] abstract class IntNorm(rect: Option[Rectangle], postfix: String = "")
    extends ProcConv with SubtractByBase with DivideByBase {
  import ImgF.dupRet

  override final def titlePostfix = postfix

  override final def procSli(ipSrc: ImageProcessor): ImageProcessor = {
    val (subtracter, s) = subtractBy(ipSrc, rect)
    val divider = divideBy(ipSrc, rect, s)
    subtractAndDivide(ipSrc, subtracter, divider)
  }

  private def subtractAndDivide(ipSrc: ImageProcessor, subtracter: Double, divider: Double) =
    dupRet(ipSrc, false, ipDst => {
      if (subtracter != 0) ipDst.add(-subtracter)
      // A divider of 0 or 1 skips scaling, so a flat image under range scaling stays unscaled;
      // with offset 10 and divider 2, pixel 14 becomes 2.
      if (divider != 1 && divider != 0) ipDst.multiply(1 / divider)
    })
}
