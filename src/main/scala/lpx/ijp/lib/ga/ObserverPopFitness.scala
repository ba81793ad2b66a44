/*
 * Redraws one window at each step, plotting each individual's fitness against its index in the
 * island-by-island order of World.getPopFitness, with the y range fitted to the current minimum
 * and maximum.
 */
package lpx.ijp.lib.ga

import ij.gui.Plot
import ij.gui.PlotWindow

class ObserverPopFitness(logger: ObserverLogger) {
  private val pw = new Plot("popFitness", "pop", "fitness",
    Array(0.0), Array(0.0)).show()
  PlotWindow.noGridLines = true

  def step(gen: Int, bestGene: Gene, world: World) = {
    val p = new Plot("popFitness", "pop", "fitness",
      Array(0.0), Array(0.0))
    val popFitness = world.getPopFitness
    p.setLimits(0, world.numPop, popFitness.min, popFitness.max)
    p.addPoints((0 until world.numPop).map(_.toDouble).toArray, popFitness, 2)
    pw.drawPlot(p)
  }

  def close {
    pw.close
  }
}
