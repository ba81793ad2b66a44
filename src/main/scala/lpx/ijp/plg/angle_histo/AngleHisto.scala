/*
 * Builds a stack with one slice per angle: for each sampled pixel, the disc around it is rotated,
 * masked, optionally smoothed, and the minimum of its centre row is stored. procStk runs
 * procSliToSlis on every input slice, which calls getAtAngle per angle, then sums the results over
 * slices.
 */
package lpx.ijp.plg.angle_histo

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.plg.filter1d.X
import lpx.ijp.plg.hough.MaskCircle

import scala.PartialFunction._

final class AngleHisto(binWidth: Double, step: Int, radius: Int, preGauss: Double, postMedian: Int, skip0Neg: Boolean)
  extends ProcStk {
  /**
   * With binWidth 1.0 this gives 180 angles; binWidth 130 gives 1.38, rounding to 1, which the
   * require rejects.
   */
  private val numAngles = (180.0 / binWidth).round.toInt
  require(numAngles >= 2, "numAngles must be >= 2")
  private val cropSize = radius * 2 + 1
  private val medianHorizFilter = condOpt(postMedian) {
    case postMedian if postMedian > 0 =>
      X.median(postMedian)
  } getOrElse X.nop
  private val ipMask = MaskCircle.mkMask(cropSize, cropSize)

  override def titlePostfix: String = mkTitle("ah", binWidth, step, radius, preGauss, postMedian)

  override def procStk(ist: ImageStack): ImageStack = {
    val (numX, numY, numZ) = UtilImg.dim(ist)
    val numXy = numX * numY
    val ipss = UtilImg.ist2ips(ist).par.map(procSliToSlis)
    // Output slice k is the pixel-wise sum over z of ipss(z)(k), so the result has numAngles
    // slices whatever numZ is.
    val ipsRet = (0 until numAngles).par.map(
      angleIdx => ImgF.mkRet(numX, numY)(
        ipDst => {
          for (z <- 0 until numZ) {
            val ipssZAngleIdx = ipss(z)(angleIdx)
            for (i <- 0 until numXy) ipDst.setf(i, ipDst.getf(i) + ipssZAngleIdx.getf(i))
          }
        }))
    UtilImg.ips2ist(ipsRet.toArray)
  }

  private def procSliToSlis(ip: ImageProcessor) = {
    val ipsRet = (0 until numAngles).par.map(i => getAtAngle(ip, i * binWidth))
    ipsRet.toArray
  }

  private def getAtAngle(ip: ImageProcessor, angle: Double): ImageProcessor = {
    ImgF.mkRet(ip)(
      ipDst => {
        val (numX, numY) = UtilImg.dim(ip)
        for {
          // The radius margin keeps each crop inside the image; with step 2 only every other row
          // and column is written.
          y <- radius until numY - radius by step
          x <- radius until numX - radius by step
          if !skip0Neg || ip.getf(x, y) > 0
        } {
          val ipSq = ImgF.crop(ip, x - radius, y - radius, cropSize, cropSize, false)
          ipSq.setInterpolate(true)
          ipSq.rotate(angle)
          // Zeroing pixels outside the circle gives the same sampled shape at every angle before
          // blur and median.
          val _ = for {i <- 0 until cropSize * cropSize if ipMask.get(i) == 0} ipSq.set(i, 0)
          if (preGauss > 0) {
            Gaussian.blurInSitu(ipSq, preGauss, 0d)
          }
          val ipSq2 = if (postMedian > 0) medianHorizFilter.procSliHoriz(ipSq)
          else ipSq
          // The centre row after rotation is the line through (x, y) at this angle.
          val values = for {x <- 0 until cropSize} yield ipSq2.getf(x, radius)
          ipDst.setf(x, y, values.min)
        }
      })
  }
}
