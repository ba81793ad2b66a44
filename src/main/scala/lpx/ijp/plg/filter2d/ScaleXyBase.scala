package lpx.ijp.plg.filter2d

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{UtilImg, ProcConv}

/**
 * @param scaleX `'''GT 0'''` : dstX = (srcX * scaleX) ; otherwise : dstX = -scaleX
 * @param scaleY `'''GT 0'''` : dstY = (srcY * scaleY) ; otherwise : dstY = -scaleY
 * @param interpolationMethod one of
 * {{{`'''bilinear'''`, `'''nearestNeighbor'''`, `'''bicubic'''`}}}
 *
 * == About Interpolation Method ==
 *  1. See also `''ij.process.ImageProcessor.setInterpolationMethod''`
 */
abstract class ScaleXyBase(scaleX: Double,
                           scaleY: Double,
                           interpolationMethod: Symbol) extends ProcConv {
  /**
   * Skips only when both are exactly 1; a scale of -1 means an absolute size of 1 pixel, not
   * identity.
   */
  private val notScale = (scaleX == 1D && scaleY == 1D)

  override def titlePostfix =
    mkTitle("scaleXy", scaleX, scaleY, interpolationMethod)

  override def procSli(ip: ImageProcessor) = {
    if (notScale) ip.duplicate

    else {
      UtilImg.setInterpolationMethod(ip, interpolationMethod)

      val (srcX, srcY) = UtilImg.dim(ip)
      val (dstX, dstY) = (
        if (scaleX > 0) srcX * scaleX else -scaleX,
        if (scaleY > 0) srcY * scaleY else -scaleY)

      // Truncation can give 0, so each side is clamped to at least 1: 5 px times 0.1 gives 1, not
      // 0.
      ip.resize((dstX.toInt) max 1, (dstY.toInt) max 1)
    }
  }

  /** Scales each slice, runs `callback` on the scaled stack, then resizes the result back. */
  def withStk(istSrc: ImageStack)(callback: ImageStack => ImageStack) = {
    if (notScale) callback(istSrc)
    else {
      val (srcW, srcH, _) = UtilImg.dim(istSrc)
      val istScaled = callback(UtilImg.ist2ist(istSrc)(procSli))
      // Scaling back uses the callback's output size, e.g. width 200 at scaleX 2 gives 100.
      val (w, h, _) = UtilImg.dim(istScaled)
      // an absolute target size (non-positive scale) is undone by restoring the source size
      val (dstNumX, dstNumY) = (
        (if (scaleX > 0) (w / scaleX).toInt else srcW) max 1,
        (if (scaleY > 0) (h / scaleY).toInt else srcH) max 1
        )

      UtilImg.ist2ist(istScaled) { ip =>
        UtilImg.setInterpolationMethod(ip, interpolationMethod)
        ip.resize(dstNumX, dstNumY)
      }
    }
  }
}
