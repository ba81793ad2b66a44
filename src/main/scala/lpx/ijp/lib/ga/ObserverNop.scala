/*
 * Observer that does nothing and always lets the run continue.
 */
package lpx.ijp.lib.ga

object ObserverNop extends Observer {
  def step(gen: Int, bestGene: Gene, world: World) = true
}
