/*
 * Turns a grey-level slice into a label image of background, sheet, tube and body. triLeft gives a
 * structure mask. Its smoothed distance map separates parts thicker than tubeMaxRadius from thin
 * ones, and thinned lines outside the thick parts become tubes. triRight gives body regions, for
 * vivo only. Short tubes are then removed, and Segmented encodes the three masks.
 */
package lpx.ijp.plg.morpho_er

import ij.process._
import lpx.ijp.lib._
import lpx.ijp.plg._

final class Segment (
  target:Symbol, noiseReduction:Double, erBodyMin:Int,
  dtGau:Double, tubeMaxRadius:Double, tubeMinLen:Double, debug:Int
) extends ProcConv {
  
  def titlePostfix = mkTitle(
    "erseg", target, noiseReduction, erBodyMin, dtGau, tubeMaxRadius, tubeMinLen
  )

  /**
   * For example, 0.5 gives a Gaussian of 0.5, while -2.4 rounds to a GradInvWeightedOp parameter
   * of 2.
   */
  private val noiseReducer = if (noiseReduction > 0) {
    new filter2d.Gauss(noiseReduction)
  } else {
    new filter2d.GradInvWeightedOp((-noiseReduction).round.toInt, true)
  }
  private val toByte = filter2d.ToByteType.SliScale
  private val triLeft = new threshold.Triangle(true)
  private val triRight = new threshold.Triangle(false)

  private val ssed = new dist_trfm.Ssed8(false)
  private val gauForDt = new filter2d.Gauss(dtGau)

  private val biThin = new bilevel_thin.BilevelThinZssh(true, true, false)
  
  def procSli (ip:ImageProcessor) = split(ip).toGrayScaledIp
  
  private def split (ip:ImageProcessor) = {
    
    def mkTubeIncludingShortImg (
      ipNonTube:ImageProcessor, ipLeftThin:ImageProcessor
    ) = {
      val ipRet = Img8.mk(ipNonTube)
      for (i <- 0 until ipNonTube.getPixelCount) {
        // Pixels of the thinned structure that lie outside the thick regions become tube
        // candidates.
        if (ipNonTube.get(i) == 0 && ipLeftThin.get(i) == 255) ipRet.set(i, 255)
      }
      ipRet
    }
    
    def mkErBodyImg (ipRight:ImageProcessor) = target match {
      case 'vivo =>
        val (width, height) = UtilImg.dim(ipRight)
        val pixGrp = PixGrp.getBlobsAndMerge(ipRight, true, erBodyMin)
        pixGrp.mkIp(width, height)
      // For vitro no body is segmented, so no pixel gets the body label.
      case 'vitro => Img8.mk(ipRight)
    }
    
    def removeShortTube (
      ipTubeIncludingShort:ImageProcessor, ipNonTube:ImageProcessor,
      ipErBody:ImageProcessor
    ) = {
      val ipAll = Img8.mk(ipTubeIncludingShort)
      for (i <- 0 until ipAll.getPixelCount) {
        if (
          ipTubeIncludingShort.get(i) != 0 || ipNonTube.get(i) != 0 ||
          ipErBody.get(i) != 0
        ) {
          ipAll.set(i, 255)
        }
      }
      // Tube pixels are kept only where the Area map of the skeleton of all three masks reaches
      // tubeMinLen; with the default of 25, a tube pixel with value 24 there is cleared.
      val ipSkel = bilevel_thin.Common.ijSkel(ipAll)
      val ipSkelLen = blob_measure.Features.Area.procSli(ipSkel)
      val ipRet = ipTubeIncludingShort.duplicate
      for (i <- 0 until ipRet.getPixelCount) {
        if (ipRet.get(i) != 0 && ipSkelLen.getf(i) < tubeMinLen) ipRet.set(i, 0)
      }
      ipRet
    }
    
    def thrNonTube (ip:ImageProcessor) = {
      val ipRet = Img8.mk(ip)
      for (i <- 0 until ip.getPixelCount) {
        // After the square root the map is in distance units, so with tubeMaxRadius 4 a smoothed
        // value of 4.5 counts as non-tube and exactly 4.0 does not.
        if (ip.getf(i) > tubeMaxRadius) ipRet.set(i, 255)
        else ipRet.set(i, 0)
      }
      ipRet
    }
    
    //
    // performing
    //
    
    val ipNoiseReduced = noiseReducer(ip)
    // Each debug bit shows one stage: debug 0x840 shows only the non-tube mask and the final tube
    // mask.
    if ((debug & 1) != 0) UtilImg.show(ipNoiseReduced, "0-noiseReduced")
    val ipBase = toByte(ipNoiseReduced)
    if ((debug & 2) != 0) UtilImg.show(ipBase, "1-base")
    
    val ipLeft = triLeft.getThr(ipBase).thrSli(ipBase)
    if ((debug & 4) != 0) UtilImg.show(ipLeft, "2-left")
    val ipDt = ssed(ipLeft)
    if ((debug & 8) != 0) UtilImg.show(ipDt, "3-dt")
    val ipSqrt = ImgF.PixelWise.sqrt(ipDt)
    if ((debug & 0x10) != 0) UtilImg.show(ipSqrt, "4-sqrt")
    val ipSqrtGau = gauForDt(ipSqrt)
    if ((debug & 0x20) != 0) UtilImg.show(ipSqrtGau, "5-sqrtGau")
    
    val ipNonTube = thrNonTube(ipSqrtGau)
    if ((debug & 0x40) != 0) UtilImg.show(ipNonTube, "6-nonTube")
    
    val ipLeftThin = biThin(ipLeft)
    if ((debug & 0x80) != 0) UtilImg.show(ipLeftThin, "7-nonBgThin")
    val ipTubeIncludingShort = mkTubeIncludingShortImg(ipNonTube, ipLeftThin)
    if ((debug & 0x100) != 0) UtilImg.show(
      ipTubeIncludingShort, "8-tubeIncludingShort"
    )
    
    val ipRight = triRight.getThr(ipBase).thrSli(ipBase)
    if ((debug & 0x200) != 0) UtilImg.show(ipRight, "9-right")
    val ipErBody = mkErBodyImg(ipRight)
    if ((debug & 0x400) != 0) UtilImg.show(ipErBody, "10-erBody")
    
    val ipTube = removeShortTube(ipTubeIncludingShort, ipNonTube, ipErBody)
    if ((debug & 0x800) != 0) UtilImg.show(ipTube, "11-tube")
    
    new Segmented(ipTube, ipNonTube, ipErBody)
  }
}
