/*
 * Observer that feeds each generation to a logger, a fitness-curve plot, a population-fitness plot
 * and any registered callbacks, and lets the run go on only while the named file exists;
 * construction asserts that the file exists.
 */
package lpx.ijp.lib.ga

import scala.collection._
import lpx.ijp.lib._
import lpx.ijp.lib.UtilFile._

class ObserverCommandFile(filename: String) extends Observer {
  assert(
    UtilFile.isExist(filename),
    "'%s' does not exist".format(filename))

  private val obsLog = new ObserverLogger
  private var obsPlotOpt: Option[ObserverPlotter] = Option(new ObserverPlotter(obsLog))
  private var obsPopFitnessOpt: Option[ObserverPopFitness] = Option(new ObserverPopFitness(obsLog))

  val additionalStepCbs = new mutable.ArrayBuffer[(Int, Gene, World) => Unit]

  override def step(gen: Int, bestGene: Gene, world: World) = {
    obsLog.step(gen, bestGene, world) match {
      case (_, _) => // ignore the return value
    }
    obsPlotOpt foreach (_.step(gen, bestGene, world))
    obsPopFitnessOpt foreach (_.step(gen, bestGene, world))

    additionalStepCbs foreach (_.apply(gen, bestGene, world))

    // Deleting the file mid-run makes this false, which makes World.iterate stop.
    isExist(filename)
  }

  /**
   * Closes the population plot window; later steps skip it.
   */
  def disableObsPopFitness: Unit = {
    obsPopFitnessOpt foreach (_.close)
    obsPopFitnessOpt = None
  }
}
