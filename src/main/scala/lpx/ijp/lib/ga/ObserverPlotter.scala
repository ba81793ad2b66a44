/*
 * Redraws a fitness-versus-generation plot in one ImageJ window at each step. It uses the
 * generations and best fitness recorded by the logger, and the average fitness too when the logger
 * records it.
 */
package lpx.ijp.lib.ga

import ij.gui.{Plot, PlotWindow}

class ObserverPlotter(logger: ObserverLogger) {
  private val pw = new Plot("fitness curve", "gen", "fitness",
    Array(0.0), Array(0.0)).show()
  PlotWindow.noGridLines = true

  def step(gen: Int, bestGene: Gene, world: World) = {
    val arrX = logger.getArrGen
    val arrY1 = logger.getArrFitness
    val p = new Plot("fitness curve", "gen", "fitness",
      Array(0.0), Array(0.0))
    val (minX, maxX) = (arrX.min, arrX.max)
    val (minY1, maxY1) = (arrY1.min, arrY1.max)
    if (logger.logAvg) {
      val arrY2 = logger.getArrAvgFitness
      val minY2 = arrY2.min
      val diff = maxY1 - minY2
      // The y range runs from the lowest average up to the best fitness plus 5% headroom. For
      // example, a minimum of 2 and a maximum of 10 give an upper limit of 10 + 8 × 0.05 = 10.4.
      p.setLimits(minX, maxX, minY2, maxY1 + diff * 0.05)
      p.addPoints(arrX, arrY1, 2)
      p.addPoints(arrX, arrY2, 2)
    } else {
      val diff = maxY1 - minY1
      p.setLimits(minX, maxX, minY1, maxY1 + diff * 0.05)
      p.addPoints(arrX, arrY1, 2)
    }
    pw.drawPlot(p)
  }

  def close {
    pw.close
  }
}
