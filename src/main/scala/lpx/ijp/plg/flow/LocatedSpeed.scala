/*
 * Holds a flow speed vector at an integer x, y and slice z, and draws it into ImageJ stacks. The
 * companion picks one entry from a group of candidates, by validity or by median length, and reads
 * the text form that toStr writes. pixelize and unpixelizedXy convert between image coordinates
 * and coarse grid cells. Every change returns a new instance. The isZero, isAboveZero and isNa
 * flags are computed once, at construction.
 */
package lpx.ijp.plg.flow

import java.awt.Polygon

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Geom
import lpx.ijp.lib.UtilColorSpace.Hsl

object LocatedSpeed {
  def apply(x: Int, y: Int, z: Int, speed: VectorDouble) = new LocatedSpeed(x, y, z, speed)
  /**
   * A single entry is returned as it is. Otherwise the first zero-speed entry wins if there is
   * one, and only then the entry with the largest validity value.
   */
  def maxValid(arr: Array[LocatedSpeed]) : LocatedSpeed = {
    require (arr.nonEmpty, "empty")

    arr.length match {
      case 1 => arr(0)
      case _ =>
        arr.find(_.isZero) match {
          case Some(speed) => speed
          case None => arr.maxBy(_.speed.value)
        }
    }
  }

  /**
   * With one or two entries the first is returned. Otherwise the entries are sorted by length and
   * index length/2 is taken, so 5 entries give index 2 and 4 entries give the upper middle, also
   * index 2.
   */
  def medianSpeed(arr: Array[LocatedSpeed]): LocatedSpeed = {
    require (arr.nonEmpty, "empty")
    if (arr.length <= 2) {
      arr(0)
    } else {
      val sorted = arr.sortBy(_.speed.len)
      sorted(arr.length / 2)
    }
  }

  /**
   * Splits on single spaces and reads the first six fields, so it accepts toStr output; the fields
   * after "#" are ignored.
   */
  def parseStr(s: String) : LocatedSpeed = {
    val flds = s.split(" ")
    val x = flds(0).toInt
    val y = flds(1).toInt
    val z = flds(2).toInt
    val sx = flds(3).toDouble
    val sy = flds(4).toDouble
    val value = flds(5).toDouble
    new LocatedSpeed(x, y, z, new VectorDouble(sx, sy, value))
  }

  /**
   * Reverses pixelizedXy: with widthHalfXy 8 and stepXy 4, cell 3 maps to 3*4+8 = 20.
   */
  def unpixelizedXy(pixelX: Int, pixelY: Int, widthHalfXy: Int, stepXy: Int) : (Int, Int) = {
    (pixelX * stepXy + widthHalfXy, pixelY * stepXy + widthHalfXy)
  }
}

final class LocatedSpeed(val x: Int, val y: Int, val z: Int, val speed: VectorDouble) {
  def pixelize(widthHalfXy: Int, stepXy: Int): LocatedSpeed = {
    // Fails with IllegalArgumentException when stepXy is below 1, which also rules out division by
    // zero in pixelizedXy.
    require (stepXy >= 1, "already pixelized")
    val (x,y) = pixelizedXy(widthHalfXy, stepXy)
    new LocatedSpeed(x, y, z, speed)
  }

  /**
   * Integer division truncates toward zero: (20-8)/4 = 3, while x = 5 gives (5-8)/4 = 0, not -1.
   */
  def pixelizedXy(widthHalfXy: Int, stepXy: Int) : (Int, Int) = {
    ((x - widthHalfXy) / stepXy, (y - widthHalfXy) / stepXy)
  }

  def clearSpeed: LocatedSpeed = {
    new LocatedSpeed(x, y, z, VectorDouble.zero)
  }

  def toNa: LocatedSpeed = {
    new LocatedSpeed(x, y, z, VectorDouble.na)
  }

  def setXy(newX: Int, newY: Int) : LocatedSpeed = {
    new LocatedSpeed(newX, newY, z, speed)
  }

  def setDxDy(newDx: Double, newDy: Double): LocatedSpeed = {
    new LocatedSpeed(x, y, z, new VectorDouble(newDx, newDy, speed.value))
  }

  def setAngleLen(newAngle: Double, newLen: Double): LocatedSpeed = {
    val (a,b) = Geom.angleLen2xy(newAngle, newLen)
    setDxDy(a, b)
  }

  /**
   * A validity that is zero or negative discards the vector and keeps only the zero speed.
   */
  def setValidity(newValue: Double): LocatedSpeed = {
    if (newValue > 0) {
      new LocatedSpeed(x, y, z, new VectorDouble(speed.x, speed.y, newValue))
    } else {
      this.clearSpeed
    }
  }

  def setSpeed(newSpeed: VectorDouble): LocatedSpeed = {
    new LocatedSpeed(x, y, z, newSpeed)
  }

  val isZero = speed.isZero
  val isAboveZero = speed.isAboveZero
  val isNa = speed.isNa

  def toStr = {
    "%s %s %s %s %s %s # %s %s".format(x, y, z, speed.x, speed.y, speed.value, speed.len, speed.angle)
  }

  /**
   * Zero speeds are skipped. Slice z+1 is used because ImageStack slices are numbered from 1.
   */
  def drawDxDy(istDx: ImageStack, istDy: ImageStack, size: Int, speedScaling: Double): Unit = {
    if (!isZero) {
      drawRect(istDx.getProcessor(z + 1), size, speed.x * speedScaling)
      drawRect(istDy.getProcessor(z + 1), size, speed.y * speedScaling)
    }
  }

  /**
   * A size of 1 or less sets one pixel. Otherwise a square spanning x±size/2 is filled, so size 5
   * covers x-2 to x+2.
   */
  def drawRect(ip: ImageProcessor, size: Int, value: Double): Unit = {
    if (size <= 1) {
      ip.setf(x, y, value.toFloat)
    } else {
      val pol = new Polygon(Array(x-size/2, x+size/2, x+size/2, x-size/2), Array(y-size/2, y-size/2, y+size/2, y+size/2), 4)
      ip.setValue(value)
      ip.fillPolygon(pol)
    }
  }

  def drawValid(ist: ImageStack, size: Int): Unit = {
    if (!isZero) {
      drawRect(ist.getProcessor(z + 1), size, speed.value)
    }
  }

  def drawSpeed(ist: ImageStack, size: Int, speedScl: Double): Unit = {
    if (!isZero) {
      drawRect(ist.getProcessor(z + 1), size, speed.len * speedScl)
    }
  }

  def drawAngle(ist: ImageStack, size: Int): Unit = {
    if (!isZero) {
      drawRect(ist.getProcessor(z + 1), size, speed.angle)
    }
  }

  def drawAngleColor(ist: ImageStack, size: Int, factor: Double): Unit = {
    if (!isZero) {
      val angle = Geom.normAngle(speed.angle, 0, 360)
      // The saturation is len*factor clamped into [0,1]. The hue is the angle normalised to 0–360,
      // and the packed RGB int is written as a pixel value.
      val sat = ((speed.len * factor) max 0.0) min 1.0
      val v = new Hsl(angle, sat, 0.5).toRgb.toInt.toDouble
      drawRect(ist.getProcessor(z + 1), size, v)
    }
  }

  /**
   * The displacement is scaled by zoom and rounded. A result of at least one pixel draws a line,
   * optionally with two 3-pixel barbs at ±135° from the direction. Speed (0.3, 0.2) at zoom 2
   * rounds to (1, 0), which is still drawn as a line.
   */
  def drawVector(ist: ImageStack, zoom: Double, arrowHead: Boolean, useValid: Boolean): Unit = {
    if (!isZero) {
      val drawValue = if (useValid) speed.value else speed.len
      val ip = ist.getProcessor(z+1)
      val (dx, dy) = ((speed.x * zoom).round.toInt, (speed.y * zoom).round.toInt)
      if (math.hypot(dx, dy) >= 1) {
        val (x1, y1) = (x + dx, y + dy)
        ip.setValue(drawValue)
        ip.drawLine(x, y, x1, y1)
        if (arrowHead) {
          val angle = speed.angle
          val (h1dx, h1dy) = Geom.angleLen2xy(angle - 135, 3)
          val (h2dx, h2dy) = Geom.angleLen2xy(angle + 135, 3)
          val (h1x, h1y) = (x1 + h1dx.round.toInt, y1 + h1dy.round.toInt)
          val (h2x, h2y) = (x1 + h2dx.round.toInt, y1 + h2dy.round.toInt)
          ip.drawLine(x1, y1, h1x, h1y)
          ip.drawLine(x1, y1, h2x, h2y)
        }
      } else if (arrowHead) {
        ip.setf(x, y, drawValue.toFloat)
      } else {
        ip.setf(x, y, drawValue.toFloat)
        ip.setf(x+1, y, drawValue.toFloat)
        ip.setf(x, y+1, drawValue.toFloat)
        ip.setf(x+1, y+1, drawValue.toFloat)
      }
    }
  }
}
