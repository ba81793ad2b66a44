/*
 * Abstract GA individual: subclasses supply fitness, mutation and crossover, while the final
 * wrappers cache fitness until it is reset to Ga.notCalculated and give offspring the parent's
 * island.
 */
package lpx.ijp.lib.ga

trait Gene {
  var ild: Island     = null
  var fitness: Double = Ga.notCalculated

  /**
   * toString() for pretty print
   */
  def toStr: String

  protected def getFitness: Double
  protected def getMutated(isClone: Boolean): Gene
  protected def getCrossed(that: Gene): Gene

  /**
   * Higher fitness wins, and equal fitness returns false.
   */
  final def isBetterThan(that: Gene): Boolean = if (that.fitness < this.fitness) true else false
  final def eval() { if (fitness == Ga.notCalculated) fitness = getFitness }
  final def mutate(isClone: Boolean): Gene = {
    val g = getMutated(isClone); g.ild = ild; g
  }
  final def cross(that: Gene): Gene = {
    val g = getCrossed(that); g.ild = ild; g
  }
}

object Gene {
  def isBetter(a: Gene, b: Gene) = if (a.fitness > b.fitness) true else false
}
