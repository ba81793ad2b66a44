/*
 * Helpers for the transforms: a 0/1 mask maker, inverted when isNeg, and a merge that writes
 * negated background distances into the foreground map and returns it.
 */
package lpx.ijp.plg.dist_trfm

import ij.process.ImageProcessor
import lpx.ijp.lib.Img8

object Common {
  def get01(ip: ImageProcessor, isNeg: Boolean) =
    Img8.mkRet(ip)(ipDst => {
      val
      valForBlack = if (isNeg) 1 else 0
      val
      valForWhite = if (isNeg) 0 else 1
      for (i <- 0 until ip.getPixelCount)
        ipDst.set(i, if (ip.get(i) == 0) valForBlack else valForWhite)
    })

  def mergeToFirstInSitu(ipPos: ImageProcessor, ipNeg: ImageProcessor, ip: ImageProcessor) = {
    for (i <- 0 until ip.getPixelCount) {
      if (ip.get(i) == 0) {
        // ImageJ float get and set carry raw bits, so the value is negated as a float; pixels
        // nonzero in ip keep ipPos.
        ipPos.set(i, java.lang.Float.floatToIntBits(
          java.lang.Float.intBitsToFloat(ipNeg.get(i)) * -1))
      }
    }
    ipPos
  }
}
