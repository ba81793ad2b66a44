/*
 * Runs region fusion on each slice of a segmentation stack, pairing slice z with slice z of the
 * original intensity stack. The distance measure is chosen from a symbol, and the title suffix
 * encodes that choice.
 */
package lpx.ijp.plg.fuse_seg

import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.ProcAllSliToStk
import ij.ImageStack
import ij.process.ImageProcessor

class FuseSegProc(
  distanceMode: Symbol,
  istOrg: ImageStack,
  start: Int, stop: Int, step: Double,
  stkLimit: Int
) extends ProcAllSliToStk {

  // A non-positive start defers to the initial region count, so only a positive start is checked
  // against stop.
  require(start <= 0 || start >= stop, "'start' must be >= 'stop'")
  // At least two regions must remain, because each fusion step needs a pair to merge.
  require(stop >= 2, "'stop' must be >= 2")
  require(step > 0.0, "'step' must be > 0.0")

  private val ipsOrg = UtilImg.ist2ips(istOrg)

  override def titlePostfix: String = mkTitle(
    "fs",
    distanceMode match {
      case 'borderIntensityMean => "bimean"
      case 'borderIntensityMedian => "bimed"
      case 'borderIntensitySum => "bisum"
      case 'regionHistBhattacharyya => "rhb"
      case _ => "unknown"
    }
  )

  override def procSliToStk(ipSeg: ImageProcessor, z: Int): ImageStack = {
    val ipOrg = ipsOrg(z)
    // A fresh measure is built for each slice so that it reads that slice's original image.
    val dm: DistanceMeasure = distanceMode match {
      case 'borderIntensityMean => new BorderIntensityMean(ipOrg)
      case 'borderIntensityMedian => new BorderIntensityMedian(ipOrg)
      case 'borderIntensitySum => new BorderIntensitySum(ipOrg)
      case 'regionHistBhattacharyya => new RegionHistBhattacharyya(ipOrg)
    }
    new FuseSeg(ipSeg, dm).getStk(start, stop, step, stkLimit)
  }
}
