/*
 * Optimizes the same Boolean-code score with CMA-ES: samples leaving the unit box are resampled,
 * each kept sample is thresholded at 0.5 into a code, and its score is negated since CMA-ES
 * minimizes. After the stop conditions fire, the mean is evaluated and the best vector is printed.
 */
package lpx.ijp.lib.pso

import lpx.ijp.lib.Util._

import fr.inria.optimization.cmaes.CMAEvolutionStrategy

object ExampleFloydCmaEs extends AppBase {
  import lpx.ijp.lib.ga.ExampleFloyd.{len, code2diff, diff2score}
  override def main(args: Array[String]): Unit = {
    if (args.length != 2) usage("<dispItv:-> <nPop:->")
    val dispItv : Int = toIntWithDefault(args(0), 1)
    val nPop    : Int = toIntWithDefault(args(1), -1)

    val cma = new CMAEvolutionStrategy

    cma.setDimension(len)
    cma.setInitialX(0.5)
    cma.setInitialStandardDeviation(0.2)
    // The most negative double makes the fitness target unreachable, so only other stop conditions
    // can end the run.
    cma.options.stopFitness = Double.MinValue
    cma.options.writeDisplayToFile = 0

    // A zero or negative nPop leaves the library's own population size in place.
    if (nPop > 0) {
      cma.parameters.setPopulationSize(nPop)
    }

    val fitness : Array[Double] = cma.init()
    println(s"cma.parameters.getPopulationSize: ${cma.parameters.getPopulationSize}")
    println(s"cma.options.stopFitness: ${cma.options.stopFitness}")
    while (cma.stopConditions.isFalse) {
      val pop = cma.samplePopulation
      for (i <- 0 until pop.length) {
        while (! isFeasible(pop(i))) {
          // re-sample until feasible
          pop(i) = cma.resampleSingle(i)
        }
        fitness(i) = evaluate(pop(i))
      }
      cma.updateDistribution(fitness)
      // Reports when getCountIter plus one divides by dispItv, e.g. dispItv 10 reports at counts
      // 9, 19, 29.
      if ((cma.getCountIter + 1L) % dispItv == 0) {
        cma.println
        println(s"cma.getBestFunctionValue: ${cma.getBestFunctionValue}")
      }
    }
    cma.setFitnessOfMeanX(evaluate(cma.getMeanX))
    println(cma.stopConditions.getMessages.mkString("\n"))
    println(s"best function value: ${cma.getBestFunctionValue}")
    println(s"evaluation: ${cma.getBestEvaluationNumber}")
    println(s"best vector: ${cma.getBestX.mkString(" ")}")
  }

  private def evaluate(vector:Array[Double]):Double = {
    val code = Array.ofDim[Boolean](len)
    for (i <- 0 until code.length)
      code(i) = vector(i) < 0.5
    -(diff2score(code2diff(code)))
  }

  private def isFeasible(vector:Array[Double]):Boolean =
    vector.forall(v => (v >= 0) && (v <= 1))
}
