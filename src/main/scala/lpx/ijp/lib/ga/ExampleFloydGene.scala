package lpx.ijp.lib.ga

import ExampleFloyd._

/**
 * A split of the square roots (see ExampleFloyd) that carries its own crossing and mutation rates;
 * the mutation rates evolve with it.
 */
final class ExampleFloydGene(
  var code: Array[Boolean],
  val pCrossPerSite: Double,
  val pMutAtClone: Double,
  val pMutAtCross: Double) extends Gene {

  def toStr: String = "%s %s %s %s".format(
    code.map(b => if (b) '1' else '0').mkString, pCrossPerSite, pMutAtClone, pMutAtCross)

  /** the code is improved by annealing and kept (Lamarckian) */
  protected def getFitness: Double = {
    val (c, score) = evalCodeWithAnnealing(code, ild.rnd)
    code = c
    score
  }

  /** a rate moved by one step up or down, kept in [0, max] */
  private def evolve(p: Double, step: Double, max: Double): Double =
    math.max(0.0, math.min(max, p + (if (ild.rnd.nextBoolean()) step else -step)))

  protected def getMutated(isClone: Boolean): Gene = {
    val p = if (isClone) pMutAtClone else pMutAtCross
    new ExampleFloydGene(code.map(b => if (ild.rnd.nextDouble() < p) !b else b), pCrossPerSite,
      evolve(pMutAtClone, pMutAtCloneIncStep, pMutAtCloneMax),
      evolve(pMutAtCross, pMutAtCrossIncStep, pMutAtCrossMax))
  }

  /** uniform crossing: the parent a site is taken from switches with probability pCrossPerSite */
  protected def getCrossed(that: Gene): Gene = {
    val other = that.asInstanceOf[ExampleFloydGene]
    var (a, b) = (code, other.code)
    val child = Array.tabulate(code.length) { i =>
      if (ild.rnd.nextDouble() < pCrossPerSite) { val t = a; a = b; b = t }
      a(i)
    }
    new ExampleFloydGene(child, pCrossPerSite, pMutAtClone, pMutAtCross)
  }
}
