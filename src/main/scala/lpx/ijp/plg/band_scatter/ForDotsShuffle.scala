/*
 * For a chosen pair of colour bands, finds the dots in each band, pools them, and shuffles the
 * pool to make random false pairings after a scatter plot. procSliToStk selects the two band
 * images. getShuffledIps builds iterShuffle colour images into one stack. Each image comes from
 * makeShuffledIp reshuffling the same pooled dots with one shared generator.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.{ UtilImg, Img8 }
import UtilImg.{ dim, ips2ist }
import lpx.ijp.lib.ProcSliToStk

import lpx.ijp.lib.rng.RngBase

import ij.ImageStack
import ij.process.ImageProcessor

/**
 * scatter plot後, 偽のdotsペアを作成するために, dotsをシャッフルする.
 */
class ForDotsShuffle(bandX: Int, bandY: Int,
  isBinary: Boolean, val iterShuffle: Int)
    extends ProcSliToStk {
  // Band indices must lie in 0..2, and the two bands must differ.
  require(0 <= bandX && bandX <= 2, "invalid bandX")
  require(0 <= bandY && bandY <= 2 && bandY != bandX, "invalid bandY")

  override def titlePostfix = mkTitle(
    "bsFds", Common.mkBandsStr(bandX, bandY), isBinary
  )

  def procSliToStk(ipSrc: ImageProcessor): ImageStack = {
    val (ipA, ipB) = Common.getSelectedIpPair(ipSrc, bandX, bandY)
    ips2ist(getShuffledIps(ipA, ipB))
  }

  private def getShuffledIps(
    ipA: ImageProcessor, ipB: ImageProcessor
  ): Array[ImageProcessor] = {
    val (numX, numY) = dim(ipA)
    val rnd = RngBase()
    val dotsA = ForDotsLocater.locateDots(ipA, isBinary)
    val dotsB = ForDotsLocater.locateDots(ipB, isBinary)
    // A's dots come first, so splitting at dotsA.size later keeps each band's original dot count.
    val dotsAB = dotsA ++ dotsB

    (0 until iterShuffle).map(_ =>
      makeShuffledIp(rnd, numX, numY, dotsAB, dotsA.size)
    ).toArray
  }

  private def makeShuffledIp(
    rnd: RngBase, numX: Int, numY: Int,
    dotsAB: Array[ForDotsLoc], numDotsA: Int
  ): ImageProcessor = {
    // 各dotの位置の画素値を1ずつ加算した8bit画像を作る.
    def dotsToIp(dots: Array[ForDotsLoc]): ImageProcessor =
      Img8.mkRet(numX, numY, ipDst => {
        dots.foreach { dot =>
          val x = dot.x
          val y = dot.y
          // Counts dots landing on the same pixel, capped at 255 to stay within 8 bits.
          ipDst.set(x, y, (ipDst.get(x, y) + 1) min 255)
        }
      })

    val (shuffledDotsA, shuffledDotsB) = {
      val shuffled = rnd.shuffle(dotsAB)
      // Example: with 3 A dots and 5 B dots, the first 3 shuffled dots go to A and the remaining 5
      // to B.
      shuffled.splitAt(numDotsA)
    }
    val ipA = dotsToIp(shuffledDotsA)
    val ipB = dotsToIp(shuffledDotsB)
    Common.toIpColorFromSelectedIpPairs(ipA, ipB, bandX, bandY, false)
  }
}
