/*
 * Builds a three-slice stack of colour discs (HSV at full saturation, HSV at value 1.0, HSL at
 * lightness 0.5) whose size comes from the input stack. procStk derives the radius, genLutStk
 * collects the labelled slices, and each drawX method hands draw a lambda that turns (angle,
 * distance) into a packed RGB int. The constructor's freq multiplies the polar angle, so hue
 * cycles freq times around each disc.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.Geom._
import lpx.ijp.lib.UtilColorSpace.{Hsl, Hsv}
import lpx.ijp.lib.{Geom, ImgBase, ImgC, ProcStk, UtilImg}

import ij._
import ij.process._

class ColorCircleDemo(freq: Double) extends ProcStk {
  import UtilImg._

  def titlePostfix = mkTitle("colorCircle")

  def procStk(ist: ImageStack) = {
    // The radius is half the larger dimension of slice 1, e.g. a 200x100 input gives radius 100
    // and 220x220 output slices once Pad is added.
    val hw = UtilImg.dimMax(ist.getProcessor(1)) / 2
    genLutStk(hw)
  }

  private val Pad = 10
  private def genLutStk(radius: Int): ImageStack = {
    genIst(buf => {
      buf += drawHsvPeriCircle(radius) -> "HSVP-circle"
      buf += drawHsvCircle(radius, 1.0) -> "HSV1.0-circle"
      buf += drawHslCircle(radius, 0.5) -> "HSL0.5-circle"
    })
  }

  // Fills the disc of the given radius, centred in a padded square, with proc(angle, distance from centre).
  private def draw(base: ImgBase, radius: Int, proc: (Double, Double) => Int): ImageProcessor = {
    val numX = 2 * (radius + Pad)
    val numY = 2 * (radius + Pad)
    val ox = Pad + radius
    val oy = Pad + radius
    base.mkRet(numX, numY)(ip => {
      for {
        iy <- Pad until numY - Pad
        ix <- Pad until numX - Pad
      } {
        val x = ix - ox
        val y = iy - oy
        // The strict test leaves the rim and the padding corners untouched by proc.
        if (x * x + y * y < radius * radius) {
          val (angle180, rad) = Geom.xy2angleLen(x, y)
          // Scaling by freq before normalising repeats the hue pattern, e.g. freq 2 turns 100°
          // into 200°, which normAngle brings back into -180..180.
          ip.set(ix, iy, proc(normAngle(angle180 * freq, -180, 180), rad))
        }
      }
    })
  }
  def drawHsvPeriCircle(circleRadius: Int) =
    draw(ImgC, circleRadius, (angle180, radius) =>
      Hsv(normAngle(angle180, 0, 360), 1 /*s*/ , radius / circleRadius).toRgb.toInt)

  def drawHsvCircle(circleRadius: Int, value: Double) =
    draw(ImgC, circleRadius, (angle180, radius) =>
      Hsv(normAngle(angle180, 0, 360), radius / circleRadius, value).toRgb.toInt)

  def drawHslCircle(circleRadius: Int, lightness: Double) =
    draw(ImgC, circleRadius, (angle180, radius) =>
      Hsl(normAngle(angle180, 0, 360), radius / circleRadius, lightness).toRgb.toInt)

  def drawHsvCylinder(circleRadius: Int, stk: Int) = ips2ist({
    for {
      // Gives stk evenly spaced levels from 0 to 1, e.g. stk 5 yields 0, 0.25, 0.5, 0.75, 1; stk
      // must be at least 2.
      l <- (0 until stk).map(_ * (1.0 / (stk - 1.0)))
    } yield drawHsvCircle(circleRadius, l)
  }.toArray)

  def drawHslCylinder(circleRadius: Int, stk: Int) = ips2ist({
    for {
      l <- (0 until stk).map(_ * (1.0 / (stk - 1.0)))
    } yield drawHslCircle(circleRadius, l)
  }.toArray)

}
