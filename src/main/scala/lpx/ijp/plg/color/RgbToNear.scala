/*
 * Maps each pixel of a slice to the closest color in a fixed reference list. For each pixel,
 * procSli calls getRefIdxAt, which passes the pixel's RGB triple to getNearIdx, which scans all
 * refs by squared distance.
 */
package lpx.ijp.plg.color

import scala.Array.canBuildFrom
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgC.mkRet
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilColorSpace.RgbObj

/** translate pixel to the nearest reference color eucledian-distance */
class RgbToNear(refs: Array[(Int, Int, Int)]) extends ProcConv {

  // An empty list would leave getNearIdx returning -1, so refs(-1) would fail.
  require(refs.nonEmpty, "empty refs")

  override def titlePostfix: String = mkTitle("rgbToNear")

  override def procSli(ipSrc: ImageProcessor): ImageProcessor =
    mkRet(ipSrc) { ipDst =>
      for { i <- 0 until ipSrc.getPixelCount } {
        ipDst.set(i, RgbObj.bytesTuple2int(refs(getRefIdxAt(ipSrc, i))))
      }
    }

  def getRefIdxAt(ip: ImageProcessor, pixelIndex: Int): Int =
    getNearIdx(RgbObj.get(ip, pixelIndex))

  /**
   * Squared distance keeps the same ordering as true distance without needing a square root.
   */
  private def distanceSq(a: (Int, Int, Int), b: (Int, Int, Int)): Double = {
    val d1: Double = a._1 - b._1
    val d2: Double = a._2 - b._2
    val d3: Double = a._3 - b._3
    d1 * d1 + d2 * d2 + d3 * d3
  }

  private def getNearIdx(sample: (Int, Int, Int)): Int = {
    var nearSq = Double.MaxValue
    var retIdx = -1
    for ((ref, i) <- refs.zipWithIndex) {
      val sq = distanceSq(sample, ref)
      // Strict less-than keeps the earliest reference on ties: sample (10,0,0) against (0,0,0) and
      // (20,0,0) gives 100 for both, so index 0 wins.
      if (sq < nearSq) {
        nearSq = sq
        retIdx = i
      }
    }
    retIdx
  }

}
