/*
 * Holds the grid size and the two phases' iteration counts, and derives each phase's starting
 * radius.
 */
package lpx.ijp.lib.cluster

import scala.math

final case class BlSomParm(numX: Int, numY: Int, iter1: Int, iter2: Int) {
  val largeRadius: Float = (numX + numY)/2f
  /**
   * For a 10 by 10 grid: largeRadius 10, smallRadius max(3, 5) = 5.
   */
  val smallRadius: Float = math.max(3f, (numX + numY)/4f)

  def makeSomHandler(vectDim: Int): BlSom = new BlSom(vectDim, numX, numY)
}
