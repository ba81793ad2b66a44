/*
 * Defines the pairwise score that decides which regions merge first. It also supplies helpers that
 * gather the pixels on both sides of a border, read their intensities, and build normalized
 * 256-bin histograms from an 8-bit image.
 */
package lpx.ijp.plg.fuse_seg

import lpx.ijp.lib.Img8
import ij.process.ImageProcessor

trait DistanceMeasure {
  def get(region1: Region, region2: Region): Float

  def borderPixs(r1: Region, r2: Region): Array[(Int, Int)] = {
    val (r1b, r2b) = r1.getBorderPixs(r2)
    (r1b ++ r2b).toArray
  }

  def borderIntensities(r1: Region, r2: Region, ip: ImageProcessor): Array[Float] =
    borderPixs(r1, r2).map { case (x, y) => ip.getf(x, y) }

  def borderIntensitiesSumAndSize(r1: Region, r2: Region, ip: ImageProcessor): (Float, Int) = {
    val ints = borderIntensities(r1, r2, ip)
    val size = ints.size
    // Rejects regions that do not touch, so the mean in BorderIntensityMean never divides by zero.
    require(size > 0, "border pixel not found (not neighbor?)")
    (ints.sum, size)
  }

  protected def regionHist(r: Region, ip8: ImageProcessor): Array[Int] = {
    require(Img8.is(ip8), "not Img8")
    // The 256 bins match the value range of an 8-bit image, which the require above enforces.
    val hist = Array.ofDim[Int](256)
    r.pixs.foreach { case (x, y) => hist(ip8.get(x, y)) += 1 }
    hist
  }

  protected def normalizeHist(hist: Array[Int]) = {
    // Dividing by the total turns counts into fractions that sum to one; an all-zero histogram
    // would give NaN entries.
    val acc = hist.sum.toFloat
    hist.map { _ / acc }
  }
}
