/*
 * Finds a dominant direction by sampling the image from Fft2d.SelfCorr along a half circle of the
 * given radius about its centre. The angle of the largest sample is the result, along with summary
 * values of all samples.
 */
package lpx.ijp.plg.lines_angle
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Statistics
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util
import lpx.ijp.plg.filter2d.Fft2d

object MeasureBySics {

  final class SicsResult(val angle: Double, val max: Double, val min: Double,
                         val mean: Double, val variance: Double, val center: Double) {
    val absMax = (max-min) / (mean-min)
    /**
     * Builds a Stat with mean as total and log(max - mean) as magnitude.
     */
    def stat = new Stat(mean, angle, Math.log(max - mean))
  }

  private val stopTheta = Math.toRadians(180d)

  def procStk(ist: ImageStack, radius: Double, dThetaDegree: Double): Array[SicsResult] =
    UtilImg.mapIst(ist) { ip =>
      procSli(ip, radius, dThetaDegree)
    }

  def procSli(ip: ImageProcessor, radius: Double, dThetaDegree: Double): SicsResult = {
    val ipSics = Fft2d.SelfCorr(ip)
    val cx = ipSics.getWidth / 2
    // These are updated inside a lazy stream map, so they hold their final values only after
    // toArray forces it. Sampling stops before 180 degrees, y is negated as in drawVect, and ties
    // keep the first angle.
    var (minVal, maxVal, maxTheta) = (Double.MaxValue, Double.MinValue, 0d)

    val arr: Array[Double] = {
      val dTheta = Math.toRadians(dThetaDegree)
      Util.addStream(0d, dTheta) takeWhile { _ < stopTheta } map { theta =>
        val v = ipSics getInterpolatedValue (cx + radius * Math.cos(theta), cx + -radius * Math.sin(theta))
        if (v > maxVal) {
          maxVal = v
          maxTheta = theta
        }
        if (v < minVal)
          minVal = v
        v
      }
    }.toArray

    val (mean, variance) = Statistics meanAndVariance arr
    new SicsResult(Math.toDegrees(maxTheta), maxVal, minVal, mean, variance, ipSics.getf(cx, cx))
  }

}
