package lpx.ijp.lib.ga

/**
 * Called by World after every migration interval; false stops the iteration.
 */
trait Observer {
  def step(gen: Int, bestGene: Gene, world: World): Boolean
}
