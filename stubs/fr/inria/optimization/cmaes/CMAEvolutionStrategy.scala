// Stands in for fr.inria.optimization.cmaes.CMAEvolutionStrategy (the Java CMA-ES library, not served): a small real CMA-ES, called members only.
package fr.inria.optimization.cmaes

import org.apache.commons.math3.linear.{Array2DRowRealMatrix, EigenDecomposition}
import scala.collection.mutable.ArrayBuffer

class CMAOptions {
  var stopFitness: Double = Double.MinValue
  /** kept for the callers; this stand-in writes no files */
  var writeDisplayToFile: Int = 1
}

class CMAParameters {
  private var lambda = -1
  def setPopulationSize(n: Int): Unit = lambda = n
  def getPopulationSize: Int = lambda
  private[cmaes] def init(dim: Int): Int = {
    if (lambda <= 0) lambda = 4 + (3 * math.log(dim)).toInt
    lambda
  }
}

class StopConditions {
  private[cmaes] val messages = new ArrayBuffer[String]
  def isFalse: Boolean = messages.isEmpty
  def getMessages: Array[String] = messages.toArray
}

/** Minimises: (mu/mu_w, lambda)-CMA-ES with rank-one and rank-mu updates and step-size adaptation. */
class CMAEvolutionStrategy {
  val options = new CMAOptions
  val parameters = new CMAParameters
  val stopConditions = new StopConditions
  private val rnd = new java.util.Random
  private var n, mu = 0
  private var x0, sigma0, sigma, mueff, cc, cs, c1, cmu, damps, chiN = 0.0
  private var weights, xmean, pc, ps, d: Array[Double] = null
  private var c, b, arx: Array[Array[Double]] = null
  private var countIter, countEval, bestEval = 0L
  private var bestX: Array[Double] = null
  private var bestF = Double.MaxValue
  private val history = new ArrayBuffer[Double]

  def setDimension(dim: Int): Unit = n = dim
  def setInitialX(x: Double): Unit = x0 = x
  def setInitialStandardDeviation(sd: Double): Unit = sigma0 = sd

  /** @return the array for the fitness of each sample */
  def init(): Array[Double] = {
    // Nothing here checks that setDimension was called before init, whereas the library's init
    // stops with an error when the dimension has not been set.
    val lambda = parameters.init(n)
    mu = lambda / 2
    val w = Array.tabulate(mu)(i => math.log(mu + 0.5) - math.log(i + 1))
    weights = w.map(_ / w.sum)
    mueff = 1 / weights.map(v => v * v).sum
    cc = (4 + mueff / n) / (n + 4 + 2 * mueff / n)
    cs = (mueff + 2) / (n + mueff + 5)
    c1 = 2 / ((n + 1.3) * (n + 1.3) + mueff)
    cmu = math.min(1 - c1, 2 * (mueff - 2 + 1 / mueff) / ((n + 2) * (n + 2) + mueff))
    damps = 1 + 2 * math.max(0, math.sqrt((mueff - 1) / (n + 1)) - 1) + cs
    chiN = math.sqrt(n) * (1 - 1.0 / (4 * n) + 1.0 / (21.0 * n * n))
    xmean = Array.fill(n)(x0); sigma = sigma0
    pc = new Array[Double](n); ps = new Array[Double](n); d = Array.fill(n)(1.0)
    c = Array.tabulate(n, n)((i, j) => if (i == j) 1.0 else 0.0); b = c.map(_.clone)
    new Array[Double](lambda)
  }

  private def sample(): Array[Double] = {
    val z = Array.fill(n)(rnd.nextGaussian() )
    Array.tabulate(n)(i => xmean(i) + sigma * (0 until n).map(j => b(i)(j) * d(j) * z(j)).sum)
  }
  def samplePopulation(): Array[Array[Double]] = { arx = Array.fill(parameters.getPopulationSize)(sample()); arx }
  def resampleSingle(i: Int): Array[Double] = { arx(i) = sample(); arx(i) }

  def updateDistribution(fitness: Array[Double]): Unit = {
    val lambda = arx.length
    countIter += 1; countEval += lambda
    val idx = fitness.indices.sortBy(fitness(_)).toArray
    if (fitness(idx(0)) < bestF) { bestF = fitness(idx(0)); bestX = arx(idx(0)).clone; bestEval = countEval - lambda + idx(0) + 1 }
    val old = xmean
    xmean = Array.tabulate(n)(i => (0 until mu).map(k => weights(k) * arx(idx(k))(i)).sum)
    val y = Array.tabulate(n)(i => (xmean(i) - old(i)) / sigma)
    // C^-1/2 y = B D^-1 B' y
    val bty = Array.tabulate(n)(j => (0 until n).map(i => b(i)(j) * y(i)).sum / d(j))
    for (i <- 0 until n) ps(i) = (1 - cs) * ps(i) + math.sqrt(cs * (2 - cs) * mueff) * (0 until n).map(j => b(i)(j) * bty(j)).sum
    val psNorm = math.sqrt(ps.map(v => v * v).sum)
    val hsig = psNorm / math.sqrt(1 - math.pow(1 - cs, 2.0 * countIter)) / chiN < 1.4 + 2.0 / (n + 1)
    for (i <- 0 until n) pc(i) = (1 - cc) * pc(i) + (if (hsig) math.sqrt(cc * (2 - cc) * mueff) * y(i) else 0.0)
    val steps = (0 until mu).map(k => Array.tabulate(n)(i => (arx(idx(k))(i) - old(i)) / sigma))
    for (i <- 0 until n; j <- 0 to i) {
      val rankMu = (0 until mu).map(k => weights(k) * steps(k)(i) * steps(k)(j)).sum
      c(i)(j) = (1 - c1 - cmu) * c(i)(j) + c1 * (pc(i) * pc(j) + (if (hsig) 0.0 else cc * (2 - cc) * c(i)(j))) + cmu * rankMu
      c(j)(i) = c(i)(j)
    }
    sigma *= math.exp((cs / damps) * (psNorm / chiN - 1))
    // flat fitness: the best and the 0.7-quantile are equal, so sigma grows to leave the plateau
    if (fitness(idx(0)) == fitness(idx(math.ceil(0.7 * lambda).toInt - 1))) sigma *= math.exp(0.2 + cs / damps)
    val eig = new EigenDecomposition(new Array2DRowRealMatrix(c))
    b = eig.getV.getData
    d = eig.getRealEigenvalues.map(v => math.sqrt(math.max(v, 1e-20)))
    checkStop(fitness, lambda)
  }

  private def checkStop(fitness: Array[Double], lambda: Int): Unit = {
    val msgs = stopConditions.messages
    msgs.clear()
    history += fitness.min
    val histLen = 10 + math.ceil(30.0 * n / lambda).toInt
    val recent = history.takeRight(histLen) ++ fitness
    if (bestF <= options.stopFitness) msgs += "Fitness: objective function value dropped below the target (%s)".format(options.stopFitness)
    if (history.size >= histLen && recent.max - recent.min < 1e-12) msgs += "TolFun: function value changes below 1e-12"
    if ((0 until n).forall(i => sigma * math.max(math.abs(pc(i)), math.sqrt(c(i)(i))) < 1e-11 * sigma0)) msgs += "TolX: step sizes below 1e-11 of the initial one"
    if (d.max / d.min > 1e7) msgs += "ConditionNumber: covariance matrix condition above 1e14"
    if (countIter >= 100 + 50 * (n + 3) * (n + 3) / math.sqrt(lambda)) msgs += "MaxIter: %d iterations".format(countIter)
  }

  def getCountIter: Long = countIter
  def getBestFunctionValue: Double = bestF
  def getBestX: Array[Double] = bestX
  def getBestEvaluationNumber: Long = bestEval
  def getMeanX: Array[Double] = xmean.clone
  def setFitnessOfMeanX(f: Double): Unit = {
    countEval += 1
    if (f < bestF) { bestF = f; bestX = xmean.clone; bestEval = countEval }
  }
  def println(): Unit = Console.println("%d %d %s %s".format(countIter, countEval, bestF, sigma))
}
