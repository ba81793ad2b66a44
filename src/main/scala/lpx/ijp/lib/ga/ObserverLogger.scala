package lpx.ijp.lib.ga

import scala.collection.mutable.ArrayBuffer

/**
 * Records and prints the best (and average) fitness of each step.
 */
class ObserverLogger(val logAvg: Boolean = true) {
  private val gens = new ArrayBuffer[Double]
  private val fitnesses = new ArrayBuffer[Double]
  private val avgFitnesses = new ArrayBuffer[Double]

  def getArrGen: Array[Double] = gens.toArray
  def getArrFitness: Array[Double] = fitnesses.toArray
  def getArrAvgFitness: Array[Double] = avgFitnesses.toArray

  /** @return (best fitness, average fitness) of this step */
  def step(gen: Int, bestGene: Gene, world: World): (Double, Double) = {
    val avg = if (logAvg) world.getAvgFitness else Double.NaN
    gens += gen
    fitnesses += bestGene.fitness
    if (logAvg) avgFitnesses += avg
    println("%d %s %s %s".format(gen, bestGene.fitness, avg, bestGene.toStr))
    (bestGene.fitness, avg)
  }
}
