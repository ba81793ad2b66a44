package lpx.ijp.lib.ga

/**
 * Prints the best (and average) fitness of each step to the console; never stops the world.
 */
class ObserverConsolePrint extends ObserverNotStop {
  private val logger = new ObserverLogger

  def stepNotStop(gen: Int, bestGene: Gene, world: World): Unit = logger.step(gen, bestGene, world)
}
