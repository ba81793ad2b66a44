/*
 * Straightens each slice of a stack by the angle of the brightest point on a circle of the given
 * radius around the centre of the image that Stics.procSliSelf returns for the slice's band,
 * optionally cropped to roi. Each slice is then rotated by the negative of that angle with
 * Horizoner.
 */
package lpx.ijp.plg.auto_horizoner

import java.awt.Rectangle

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.plg.registration.Horizoner
import lpx.ijp.plg.stics.Stics

final class AutoHorizoner(
                     radius: Double,
                     unitAngle: Double,
                     rotAngle: Double,
                     roi: Option[Rectangle],
                     color: Bands.Band) extends ProcStk {
  override def titlePostfix(): String = mkTitle("ah",radius,unitAngle,rotAngle)
  override def procStk(ist: ImageStack): ImageStack = {
    val ipsSrc = UtilImg.ist2ips(ist)
    // Carries each slice's found angle into the next slice's search window.
    var preAngle = 0.0
    val ipsDst = ipsSrc.zipWithIndex.map{case (ipSrc, z) =>
      val (ipDst, angle) = procSli(ipSrc, z == 0, preAngle)
      preAngle = angle
      ipDst
    }

    UtilImg.ips2istWithTemplate(ipsDst, ist)
  }

  private def procSli(ip: ImageProcessor, first: Boolean, prev: Double): (ImageProcessor, Double) = {
    val angle = getAngle(color.get(ip), first, prev)
    (new Horizoner(-angle).apply(ip), angle)
  }

  private def getAngle(ip: ImageProcessor, first: Boolean, prev: Double): Double = {
    val ip2 = roi match {
      case Some(roi) =>
        ip.setRoi(roi)
        ip.crop()
      case None => ip
    }
    val ipSpct = Stics.procSliSelf(ip2)
    val center = ipSpct.getWidth / 2

    // The first slice searches 0 to 180 degrees. With prev 30 and rotAngle 15, the scan covers 15
    // up to but not including 45, since rec stops once angle reaches max.
    val (min, max) = if(first)(0.0, 180.0) else (prev - rotAngle, prev + rotAngle)

    // scans angles from min up to max and keeps the angle with the highest spectrum value
    @annotation.tailrec
    def rec(angle: Double, maxVal: Double, maxAngle: Double): Double = {
      if(angle >= max)
        maxAngle
      else {
        val (x, y) = polar2xy(angle)
        val v = ipSpct.getInterpolatedValue(x + center, y + center)
        val (nv, na) = if (v > maxVal) (v, angle) else (maxVal, maxAngle)
        rec(angle + unitAngle, nv, na)
      }
    }

    // Double.MinValue lets the first sample win. If min already reaches max, min itself is
    // returned.
    rec(min, Double.MinValue, min)
  }

  private def polar2xy(angle: Double): (Double, Double) = {
    val thetaRad = angle.toRadians
    (radius * math.cos(thetaRad), radius * math.sin(thetaRad))
  }
}
