package lpx.ijp.plg.rot_filter

import java.awt.Polygon

import scala.collection.mutable.ArrayBuffer

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib.Util
import lpx.ijp.plg.rot_filter.FilterGrp.Filter

object RotFilter {
  def pickup(
    ipSrc: ImageProcessor, pol: Polygon,
    halfLine: Boolean, deltaAngle: Float, radius: Float,
    maskF: Filter, rotF: Filter, samplingRate: Float, ignRadius: Float
  ): ImageProcessor = {
    val krf = new RotFilter(ipSrc, halfLine, deltaAngle, radius, maskF, rotF, samplingRate, ignRadius)
    val numX = krf.numAngles + 1 // column 0 holds the rotation-filtered value, the rest one angle each.
    val numY = pol.npoints
    ImgF.mkRet(numX, numY) { ipDst =>
      for (y <- 0 until numY) {
        val tgtX = pol.xpoints(y)
        val tgtY = pol.ypoints(y)
        for (x <- 0 until numX) {
          val valOfPix = x match {
            case 0 => krf.getValOfPix(tgtX, tgtY)
            case _ => Util.excElse(krf.getValOfAngle(tgtX, tgtY, x - 1))(Float.NaN)
          }
          ipDst.setf(x, y, valOfPix)
        }
      }
    }
  }

  def procSli(
    ipSrc: ImageProcessor, z: Int,
    halfLine: Boolean, dAngle: Float, radius: Float,
    maskF: Filter, rotF: Filter, samplingRate: Float, ignRadius: Float,
    defaultVal: Float, isSkipPix: Option[(Int, Int, Int) => Boolean]
  ): ImageProcessor = {
    ImgF.mkRet(ipSrc) { ipDst =>
      val krf =
        new RotFilter(ipSrc, halfLine, dAngle, radius, maskF, rotF, samplingRate, ignRadius)
      if (isSkipPix.isEmpty) {
        val (w, h) = UtilImg dim ipSrc
        for (y <- 0 until h; x <- 0 until w) {
          ipDst.setf(x, y, krf getValOfPix (x, y))
        }
      } else {
        val (w, h) = UtilImg dim ipSrc
        for (y <- 0 until h; x <- 0 until w) {
          val ret =
            // Masked pixels get defaultVal without sampling any line.
            if (isSkipPix.get(x, y, z)) {
              defaultVal
            } else {
              krf.getValOfPix(x, y)
            }
          ipDst.setf(x, y, ret)
        }
      }
    }
  }
}

class RotFilter(
  ip: ImageProcessor, halfLine: Boolean, deltaAngle: Float, radius: Float,
  maskF: Filter, rotF: Filter, samplingRate: Float, ignRadius: Float
) {

  //
  // variables for rotation
  //

  /** ignoring radius (squared) */
  val ignRadiusSq = math.pow(ignRadius, 2.0)
  /** the number of angles to apply filtering. */
  val numAngles = (if (halfLine) 360 else 180) / deltaAngle round
  val zeros = Array.ofDim[Float](numAngles)
  /** angle (radian) of each direction */
  val angleRadians =
    ((0 until numAngles) map (_ * deltaAngle) map (_.toRadians)).toArray[Float]
  // x & y coef. of start and end points of the line
  // in case of half line, the line starts at the center.
  val (forX1, forY1, forX2, forY2) = {
    val forX2 = angleRadians map (a => (radius * Math.cos(a)).toFloat)
    val forY2 = angleRadians.map(a => (radius * Math.sin(a)).toFloat)
    // A whole line starts at the mirrored end point, so it passes through the center.
    val forX1 = if (halfLine) zeros else forX2.map(-_)
    val forY1 = if (halfLine) zeros else forY2.map(-_)
    (forX1, forY1, forX2, forY2)
  }
  // about spatial sampling of line buffer
  // `dxs` and `dys` are signed (considering half-line or whole-line).
  val (dxs, dys) = {
    // Span from start to end: the radius for a half line, twice the radius for a whole line.
    if (halfLine) (forX2, forY2) else (forX2.map(2 * _), forY2.map(2 * _))
  }
  val arrUseSizes = { // size of use of line buffer
    (dxs, dys).zipped map { (dx, dy) => (((Math.hypot(dx, dy).round + 1L).toDouble * samplingRate) toFloat) round }
  }
  val (xincs, yincs) = {
    ((dxs, arrUseSizes).zipped map ((d, n) => d / (n - 1)),
      (dys, arrUseSizes).zipped map ((d, n) => d / (n - 1)))
  }

  /**
   * get (rotation-)filtered pixel value.
   *
   * `@return` pixel value. an angle that fails gives `Float.NaN` to the rotation filter.
   */
  def getValOfPix(x: Int, y: Int): Float = {
    //
    // apply the rotation filter to the values of each angle.
    //
    val angleBuf = for (i <- 0 until numAngles) yield {
      try {
        getValOfAngle(x, y, i)
      } catch {
        // Catching every Throwable keeps one failed angle from aborting the pixel; rotF sees NaN
        // in its place.
        case _: Throwable => Float.NaN
      }
    }
    rotF get angleBuf.toArray
  }

  def getValOfAngle(
    x: Int, y: Int, angleIdx: Int
  ): Float = {
    val arrUseSize = arrUseSizes(angleIdx)
    val (xinc, yinc) = (xincs(angleIdx), yincs(angleIdx))
    val (w, h) = dim(ip)
    // Bounds in offset form, so x + rx stays in [0, w) and y + ry in [0, h).
    val (xMin, yMin, xMax, yMax) = (-x, -y, w - x, h - y)
    //// create line buffer /////////////////////////////
    var (rx, ry) = (forX1(angleIdx), forY1(angleIdx))
    val lineBuf = Util accArr { acc: ArrayBuffer[Float] =>
      var i = 0
      while (i < arrUseSize) {
        // The test uses <=, so even with ignRadius 0 the sample exactly at the center is dropped;
        // a half line always loses its first sample.
        if (!isIgnoreArea(rx, ry)
          && rx >= xMin && rx < xMax && ry >= yMin && ry < yMax) {
          acc += ip.getInterpolatedValue(x + rx, y + ry).toFloat
        }
        rx += xinc
        ry += yinc
        i += 1
      }
    }
    // Throws when every sample lies outside the image or inside ignRadius.
    require(lineBuf.nonEmpty, "lineBuf.nonEmpty required")
    maskF get lineBuf
  }

  /** Is the point (`rx`, `ry`) within the ignoring radius? */
  private[this] def isIgnoreArea(rx: Float, ry: Float) =
    rx * rx + ry * ry <= ignRadiusSq
}
