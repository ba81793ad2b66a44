/*
 * A similarity supplies a name and a score between two vectors, and region scoring is built from
 * that score. betweenRegions creates a new RoiComparator on every call, whereas mkComparator's
 * result can be reused for the same images.
 */
package lpx.ijp.lib.registration.similarities

import ij.process.ImageProcessor

trait Similarity {
  def name: String
  def betweenRegions(ipA: ImageProcessor, ax0: Int, ay0: Int,
      ipB: ImageProcessor, bx0: Int, by0: Int,
      overlapWidth: Int, overlapHeight: Int): Float = {
    mkComparator(ipA, ipB).get(ax0, ay0, bx0, by0, overlapWidth, overlapHeight)
  }
  def mkComparator(ipA: ImageProcessor, ipB: ImageProcessor): RoiComparator = {
    new RoiComparator(ipA, ipB, betweenVectors)
  }
  def betweenVectors(vctA: Array[Float], vctB: Array[Float]): Float
}
