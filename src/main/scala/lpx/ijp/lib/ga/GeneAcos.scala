package lpx.ijp.lib.ga

import math._

/**
 * A point (x, y) in [-1, 1]^2 whose fitness is GeneAcosCmd's f(x, y). New genes start on the x axis;
 * mutation moves both coordinates and crossing takes x from one parent and y from the other.
 */
final class GeneAcos(val x: Double, val y: Double = 0.0) extends Gene {
  def toStr: String = "%s %s".format(x, y)

  protected def getFitness: Double =
    -0.5 * (exp(sin(50 * x)) + sin(60 * exp(y)) + sin(70 * sin(x)) + sin(sin(80 * y)) -
      sin(10 * (x + y)) + (x * x + y * y) / 4) + 1.5

  protected def getMutated(isClone: Boolean): Gene = {
    // clones search farther than crossed children
    val sd = if (isClone) 0.1 else 0.01
    def mut(v: Double) = max(-1.0, min(1.0, v + ild.rnd.nextGaussian() * sd))
    new GeneAcos(mut(x), mut(y))
  }

  protected def getCrossed(that: Gene): Gene = new GeneAcos(x, that.asInstanceOf[GeneAcos].y)
}
