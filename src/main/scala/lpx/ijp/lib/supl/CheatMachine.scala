package lpx.ijp.lib.supl

/**
 * Estimator which always returns the last value in the given tuple.
 * <p>
 * In classification, it does not work properly without proper transform.
 */
final class CheatMachine(arff:Arff) extends Estimator{
  /**
   * Throws NoSuchElementException when the vector is empty.
   */
  def estimate(vector:Array[Float]):Float = vector.last
}
