package lpx.ijp.plg.noise

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgA
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.rng.RngBase

/**
 * @param numOrPercent as arg of [[Common.getPixelNum]]
 */
final class ShufflePos(numOrPercent: Double) extends RngProvider {
  def titlePostfix = mkTitle("shufflePos", numOrPercent)

  def procSliWithRng(ip: ImageProcessor, rngen: RngBase) =
    ImgA.dupRet(ip, false){ipDst =>
      val (w, h) = UtilImg.dim(ip)
      val tgtIdxs1 = rngen.randomOrder(w * h)
      val tgtIdxs2 = rngen.randomOrder(w * h)

      // Two independent random orders form the pairs to swap. The swaps act on ipDst, so a pixel
      // can move more than once, and a pair that names the same index is left unchanged. For
      // example, num -10 on a 10x10 image makes 10 swaps.
      var i = 0
      val N = Common.getPixelNum(ip, numOrPercent)
      while (i < N){
        val idx1 = tgtIdxs1(i)
        val idx2 = tgtIdxs2(i)
        val tmp = ipDst.get(idx1)
        ipDst.set(idx1, ipDst.get(idx2))
        ipDst.set(idx2, tmp)
        i += 1
      }
    }
}
