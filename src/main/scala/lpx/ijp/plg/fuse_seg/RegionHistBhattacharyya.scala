/*
 * Scores two regions by the negated Bhattacharyya coefficient of their normalized 8-bit
 * histograms, so the more similar pair gets the lower score and merges first.
 */
package lpx.ijp.plg.fuse_seg

import lpx.ijp.lib.Img8
import scala.collection.mutable
import ij.process.ImageProcessor

class RegionHistBhattacharyya(ip: ImageProcessor) extends DistanceMeasure {

  private val ip8 = Img8.asType(ip, true)

  /**
   * Caches each region's histogram so it is computed only once, even though the region is scored
   * against many partners.
   */
  private val cache = mutable.HashMap[Region, Array[Float]]()

  private def getHist(r: Region) = cache.get(r) match {
    case Some(fs) => fs
    case None => {
      val h = normalizeHist(regionHist(r, ip8))
      cache.+=(r -> h)
      h
    }
  }

  def get(r1: Region, r2: Region) = {
    val h1 = getHist(r1)
    val h2 = getHist(r2)
    var sum = 0f
    for (i <- 0 until h1.size) {
      sum += math.sqrt(h1(i) * h2(i)).toFloat
    }
    -sum
  }
}
