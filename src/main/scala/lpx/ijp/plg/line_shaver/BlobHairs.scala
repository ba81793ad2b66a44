/*
 * Groups the hairs found in one blob and picks a shortest one, choosing at random when several
 * tie.
 */
package lpx.ijp.plg.line_shaver

import lpx.ijp.lib.rng.RngBase

class BlobHairs(blobId: Int, hairs: Array[Hair]) {
  def size = hairs.size

  def minLen = hairs.map(_.size).min

  def getShortHair(rnd: RngBase) = {
    val candidates = hairs.filter(_.size == minLen)
    candidates.size match {
      case 1 => candidates(0)
      case _ => rnd.pickOne(candidates)
    }
  }
}
