/*
 * Binarizes the slice, pads it with one pixel, optionally applies the smoothing and acute-angle
 * steps from BilevelThinZsshUtil, and thins it with two alternating parallel sub-iterations
 * followed by north and south staircase removal. Polarity changes twice: the util steps use
 * foreground 0 and background 1, thnz flips this to foreground 1, and the result is written as 255
 * on 0. Thinning and staircase passes mark candidates in tmp and remove them with delete after the
 * full scan, so each pass decides from the image as it stood when the pass began.
 */
package lpx.ijp.plg.bilevel_thin

import ij.process.ByteProcessor
import ij.process.ImageProcessor

import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgPad
import lpx.ijp.lib.UtilImg

import lpx.ijp.plg.bilevel_thin.{BilevelThinZsshUtil => Util}

final class BilevelThinZssh(
  preprocess: Boolean, isRemoveDotsGiven: Boolean, isPostElongGiven: Boolean) 
extends BilevelThinBase {

  val isRemoveDots = isRemoveDotsGiven
  val isPostElong = isPostElongGiven

  def titlePostfix = mkTitle("tZssh", preprocess, isRemoveDots, isPostElong)

  /**
   * getf lets any bit depth through; any nonzero value, e.g. a float 0.3, becomes 255.
   */
  def thin(ipSrc: ImageProcessor) = {
    val ipBi = Img8.mk(ipSrc)
    for (i <- 0 until ipSrc.getPixelCount)
      if (ipSrc.getf(i) != 0f)
        ipBi.set(i, 255)
    get(ipBi.asInstanceOf[ByteProcessor], preprocess)
  }

  private def get(ipSrc: ByteProcessor, preprocess: Boolean): ImageProcessor =
    ImgPad.ZeroFill.withPad(ipSrc, 1)(ipPad => {
      // Afterwards source foreground is 0 and background, pad included, is 1, the form the
      // preprocessing steps expect.
      Util.convertIntensityInSitu(ipPad)
      if (preprocess) {
        Util.preSmoothInSitu(ipPad)
        Util.acuteAngleEmphasisInSitu(ipPad)
      }
      thnz(ipPad)
      ipPad
    })
  private def nays8(ip: ImageProcessor, x: Int, y: Int) = Util.countNeighbor(ip, x, y, _ >= 1)
  
  private def thnz(ip: ImageProcessor) {
    val tmp = Img8.mk(ip) // black background
    val (numX, numY) = UtilImg.dim(ip)
    // alternates the two sub-iterations until no pixel is marked for deletion
    def thinIterate(isSecondSubIter: Boolean) {
      var isAgain = false
      // Both branches require 2 to 6 foreground neighbours and connectivity 1; they differ only in
      // which two products of four-neighbour values must be zero. Recursion continues with the
      // other sub-iteration until one marks nothing.
      if (isSecondSubIter) {
        for (
          y <- 1 until numY - 1;
          x <- 1 until numX - 1
        ) {
          if (ip.get(x, y) == 1) {
            val k = nays8(ip, x, y)
            if (k >= 2 && k <= 6 && connectivity(ip, x, y) == 1)
              if (ip.get(x + 1, y) * ip.get(x, y - 1) * ip.get(x - 1, y) == 0)
                if (ip.get(x, y - 1) * ip.get(x, y + 1) * ip.get(x - 1, y) == 0) {
                  tmp.set(x, y, 1)
                  isAgain = true
                }
          }
        }
      } else {
        for (
          y <- 1 until numY - 1;
          x <- 1 until numX - 1
        ) {
          if (ip.get(x, y) == 1) {
            val k = nays8(ip, x, y)
            if (k >= 2 && k <= 6 && connectivity(ip, x, y) == 1)
              if (ip.get(x, y - 1) * ip.get(x + 1, y) * ip.get(x, y + 1) == 0)
                if (ip.get(x + 1, y) * ip.get(x, y + 1) * ip.get(x - 1, y) == 0) {
                  tmp.set(x, y, 1)
                  isAgain = true
                }
          }
        }
      }
      delete(ip, tmp)
      if (isAgain)
        thinIterate(!isSecondSubIter)
    }
    // Invert to black background before treatment
    for (i <- 0 until numX * numY)
      // Foreground, left at 0 by the util steps, becomes 1 and everything else 0.
      ip.set(i, if (ip.get(i) > 0) 0 else 1)
    thinIterate(true)
    // Each staircase pass gets its own delete, so the south pass sees the north pass's removals.
    stair(ip, tmp, true); delete(ip, tmp)
    stair(ip, tmp, false); delete(ip, tmp)
    // Flip back to white background
    for (i <- 0 until numX * numY)
      ip.set(i, if (ip.get(i) > 0) 255 else 0 )
  }

  /**
   * In the north pass a foreground pixel is marked when N is set and either E is set with NE and
   * SW clear and not both W and S set, or the mirror case with W, NW and SE; the south pass swaps
   * N and S. E.g. N and E set with NE, SW, W clear gives 1. Background pixels also get 1, which
   * delete turns into a 0 they already hold.
   */
  private def stair(ip: ImageProcessor, tmp: ImageProcessor, isNorth: Boolean) = {
    val (numX, numY) = UtilImg.dim(ip)
    for (
      y <- 1 until numY - 1;
      x <- 1 until numX - 1
    ) {
      if (ip.get(x, y) == 0)
        tmp.set(x, y, 1)
      else {
        val nw = ip.get(x - 1, y - 1) != 0
        val n = ip.get(x, y - 1) != 0
        val ne = ip.get(x + 1, y - 1) != 0
        val w = ip.get(x - 1, y) != 0
        val e = ip.get(x + 1, y) != 0
        val sw = ip.get(x - 1, y + 1) != 0
        val s = ip.get(x, y + 1) != 0
        val se = ip.get(x + 1, y + 1) != 0
        val value = if (isNorth && 
            (!n || (!e || ne || sw || w && s) && (!w || nw || se || e && s)) || !isNorth && 
            (!s || (!e || se || nw || w && n) && (!w || sw || ne || e && n))) 0 else 1
        tmp.set(x, y, value);
      }
    }
  }

  /**
   * Resets tmp as it goes, so tmp is empty for the next marking pass.
   */
  private def delete(ip: ImageProcessor, tmp: ImageProcessor) = {
    val (numX, numY) = UtilImg.dim(ip)
    for (
      y <- 1 until numY - 1;
      x <- 1 until numX - 1
    )
      if (tmp.get(x, y) != 0) {
        ip.set(x, y, 0)
        tmp.set(x, y, 0)
      }
  }

  /**
   * Walks E, NE, N, NW, W, SW, S, SE and counts each foreground neighbour followed by a background
   * one; e.g. only E and N set gives 2, so that pixel is kept.
   */
  private def connectivity(ip: ImageProcessor, x: Int, y: Int) = {
    var n = 0
    if (ip.get(x + 1, y) >= 1 && ip.get(x + 1, y - 1) == 0) n += 1
    if (ip.get(x + 1, y - 1) >= 1 && ip.get(x, y - 1) == 0) n += 1
    if (ip.get(x, y - 1) >= 1 && ip.get(x - 1, y - 1) == 0) n += 1
    if (ip.get(x - 1, y - 1) >= 1 && ip.get(x - 1, y) == 0) n += 1
    if (ip.get(x - 1, y) >= 1 && ip.get(x - 1, y + 1) == 0) n += 1
    if (ip.get(x - 1, y + 1) >= 1 && ip.get(x, y + 1) == 0) n += 1
    if (ip.get(x, y + 1) >= 1 && ip.get(x + 1, y + 1) == 0) n += 1
    if (ip.get(x + 1, y + 1) >= 1 && ip.get(x + 1, y) == 0) n += 1
    n
  }
}
