/*
 * Observer base whose step runs stepNotStop and then returns true, so it never stops a run.
 */
package lpx.ijp.lib.ga

trait ObserverNotStop extends Observer {
  final def step(gen: Int, bestGene: Gene, world: World) = {
    stepNotStop(gen, bestGene, world)
    true
  }

  def stepNotStop(gen: Int, bestGene: Gene, world: World): Unit
}
