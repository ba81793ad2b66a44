/*
 * Searches the modified foxhole function with the CMA-ES library in a two-dimensional unit square
 * that evaluate maps onto the function's limits. Sampled points outside the square are resampled
 * until feasible. Because the library minimises, evaluate negates the function, so the search
 * seeks the function's largest value. Progress is printed every dispItv iterations, and the best
 * result at the end.
 */
package lpx.ijp.lib.pso

import lpx.ijp.lib._

import fr.inria.optimization.cmaes.CMAEvolutionStrategy

object ExampleFoxholeCmaEsCmd extends Util.AppBase {

  import ExampleFoxholeModifiedFunction._

  /**
   * Span of each dimension, here 15 - (-5) = 20 for both axes, used to stretch unit coordinates
   * onto the limits.
   */
  private val limWidth = for (i <- 0 until limMin.size) yield (limMax(i) - limMin(i))

  import Util._

  override def main(args:Array[String]) {
    if (args.size != 2)
      usage("<dispItv:-> <nPop:->")

    val dispItv = toIntWithDefault(args(0), 1)
    val nPop = toIntWithDefault(args(1), -1)

    val cma = new CMAEvolutionStrategy
    cma.setDimension(2)
    // Start at the centre of the unit square with a spread wide enough to cover most of it.
    cma.setInitialX(0.5)
    cma.setInitialStandardDeviation(0.4)
    // A target of the lowest double is never reached, so the run ends only on the library's other
    // stop conditions.
    cma.options.stopFitness = Double.MinValue
    cma.options.writeDisplayToFile = 0 // disable write to file
    if (nPop > 0)
      cma.parameters.setPopulationSize(nPop)
    val fitness = cma.init()

    println(s"cma.parameters.getPopulationSize: " + cma.parameters.getPopulationSize)
    println(s"cma.options.stopFitness: " + cma.options.stopFitness)

    // iteration loop
    while (cma.stopConditions.isFalse) {
      val pop = cma.samplePopulation() // get a new population of search points
      for (i <- 0 until pop.length) {
        // Redraws only point i, as often as needed, so every evaluated point lies in [0,1] on both
        // axes.
        while (!isFeasible(pop(i)))
          pop(i) = cma.resampleSingle(i) // force feasibility
        fitness(i) = evaluate(pop(i))
      }
      cma.updateDistribution(fitness) // pass fitness array to update search distribution

      // progress output to console
      if ((cma.getCountIter + 1) % dispItv == 0) {
        cma.println
        println("cma.getBestFunctionValue: " + cma.getBestFunctionValue)
      }
    }

    cma.setFitnessOfMeanX(evaluate(cma.getMeanX))

    // final output to console
    println(cma.stopConditions.getMessages.mkString("\n"))
    println(s"best function value: ${cma.getBestFunctionValue}")
    println(s"evaluation: ${cma.getBestEvaluationNumber}")
    println(s"best vector: " + cma.getBestX.mkString(" "))
  }

  private def isFeasible(vector:Array[Double]) = {
    vector.forall(value => value >= 0 && value <= 1)
  }

  private def evaluate(vector:Array[Double]): Double = {
    // map the unit search space onto the function's limits
    val decodedVector = vector.zipWithIndex.map{case (elem,i) => (elem * limWidth(i) + limMin(i)).toFloat}
    val score = -eval(decodedVector)
    println("[%s] -> [%s] %s".format(vector.mkString(" "), decodedVector.mkString(" "), score))
    score.toDouble
  }
}
