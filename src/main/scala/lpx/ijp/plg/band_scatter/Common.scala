/*
 * Shared helpers for the band scatter code: they pull two chosen channels out of RGB images,
 * rebuild RGB from such a pair, map channel indexes to R/G/B letters and back, spot scatter
 * images, and turn accumulated sums into a correlation.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib._
import ij.process.ImageProcessor
import math.sqrt
import ij.ImageStack

/**
 * band_scatter 内で共通する関数などを集めたモジュール.
 *
 */
object Common {

  /** カラーイメージ ipColor からband_x, band_yに対応する ip をとりだす.
   */
  def getSelectedIpPair(
    ipColor: ImageProcessor, bandA: Int, bandB: Int
  ): (ImageProcessor, ImageProcessor) = {
    require(ImgC.is(ipColor))

    val ips = ImgC.splitToIpArr(ipColor)

    (ips(bandA), ips(bandB))
  }

  /** 各カラーイメージから選択バンドの組をとりだし，バンドごとの配列に分ける.
   */
  def getSelectedIpsPair(
    ipsColor: Array[ImageProcessor], bandA: Int, bandB: Int
  ) = {
    ipsColor.map(ip => getSelectedIpPair(ip, bandA, bandB)).unzip
  }

  def toIpColorFromSelectedIpPairs(
    ipA: ImageProcessor, ipB: ImageProcessor,
    bandA: Int, bandB: Int, scale: Boolean
  ): ImageProcessor = {
    val ipEmpty = Img8.mk(ipA)
    // The same blank image fills all three slots and only bandA and bandB are replaced, so the
    // third channel stays blank; if both indexes are equal, ipB wins.
    val ips = Array(ipEmpty, ipEmpty, ipEmpty)
    ips(bandA) = Img8.asType(ipA, scale)
    ips(bandB) = Img8.asType(ipB, scale)
    ImgC.merge(ips(0), ips(1), ips(2))
  }

  def int2colorChr(n: Int): Char = n match {
    case 0 => 'R'
    case 1 => 'G'
    case 2 => 'B'
    case _ => 'X'
  }

  /**
   * An empty string fails on head, and any letter other than R, G or B fails with a MatchError.
   */
  def colorStr2int(s: String): Int = colorChr2int(s.head)

  private def colorChr2int(ch: Char): Int = ch.toUpper match {
    case 'R' => 0
    case 'G' => 1
    case 'B' => 2
  }

  /** カラーでなく，256x256 の画像のとき散布図画像とみなす.
   */
  def isScatterImage(ist: ImageStack) = {
    val (w, h, c) = UtilImg.dim(ist)
    !ImgC.is(ist) && w == 256 && h == 256
  }

  def isScatterImage(ip: ImageProcessor): Boolean =
    isScatterImage(UtilImg.ip2ist(ip))

  def accsToCorrelation(
      accX: Double, accY: Double,
      accXX: Double, accYY: Double,
      accXY: Double, accN: Double
  ): CorrelationResult = {
    // This is Pearson's r from raw sums; a band with zero variance makes down zero, giving NaN or
    // infinity.
    val up = accN * accXY - accX * accY
    val down =
      sqrt((accN * accXX - accX * accX) * (accN * accYY - accY * accY))
    CorrelationResult(up / down, accN)
  }

  def mkBandsStr(bandX: Int, bandY: Int): String = {
    bandX match {
      case 3 => ""
      case _ => "%s%s".format(
        Common.int2colorChr(bandX),
        Common.int2colorChr(bandY)
      )
    }
  }

}
