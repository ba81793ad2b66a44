/*
 * Builds correlation maps. procSliToSli slides a window over two images and writes the chosen
 * measure into the image from ImgF.mkRet. procSliToStk runs it from one image against each slice
 * of the wrapped partner stack. procStk wraps the source stack, asks the slice strategy for each
 * z, possibly across threads, and keeps the non-empty results. The companion object picks
 * strategy, wrapper and measure from the options.
 */
package lpx.ijp.plg.corr_map

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilIj

/**
 * Correlation over square windows of `width`, sampled every `step` pixels
 */
private class CorrMap(
    width: Int, 
    step: Int, 
    ipsToSli: IpsToSli, 
    stkWrap: StkWrap,
    betweenIp: BetweenIp,
    parallel: Boolean
) {
  // Half the width is used as the window radius.
  require(width % 2 == 0, "width must be even")
  require(step > 0, "step must be > 0")
  
  def procSliToStk(ip: ImageProcessor, istPartner: ImageStack): ImageStack = {
    UtilImg.ist2ist(stkWrap(istPartner), ipB => {
      procSliToSli(ip, ipB)
    })
  }

  def procSliToSli(ipA: ImageProcessor, ipB: ImageProcessor): ImageProcessor = {
    ImgF.mkRet(ipA)(ipDst => {
      val (w, h) = UtilImg.dim(ipA)
      val hw = width/2
      // Window centres stay hw pixels from each edge. With width 16, a centre at x=8 reads x
      // 0..16, which is 17 pixels because the bounds are inclusive. Pixels nearer the border are
      // never written.
      for (y <- hw until (h - hw) by step; x <- hw until (w - hw) by step) {
        val value = betweenIp(ipA, ipB, x - hw, y - hw, x + hw, y + hw)
        step match {
          case 1 => ipDst.setf(x, y, value.toFloat)
          case _ => {
            // With step 16, the sample at x=8 fills x 0..15, so the blocks tile the sampled grid.
            ipDst.setRoi(x - step/2, y - step/2, step, step)
            ipDst.setValue(value)
            ipDst.fill()
          }
        }
      }
    })
  }

  def procStk(istSrc: ImageStack): ImageStack = UtilImg.genIst(acc => {
    val (_, _, n) = UtilImg.dim(istSrc)
    val ipsSrc = UtilImg.ist2ips(stkWrap(istSrc))
    val ipsDst = Array.ofDim[ImageProcessor](n)
    Util.parallelIter(n, if (parallel) Util.numProcessors else 1) {
      (z, thr) => {
        // Only thread 0 reports progress.
        if (thr == 0) UtilIj.showStatus(s"${z + 1}/$n")
        // Each z writes only its own slot. A None leaves the slot null, and the loop below skips
        // it, so the output can have fewer slices than the input.
        ipsToSli(this, ipsSrc, z) foreach {ipDst => ipsDst(z) = ipDst}
      }
    }
    ipsDst.zipWithIndex foreach {case (ipDst, z) =>
      // Slice labels keep the source index z.
      if (Option(ipDst).nonEmpty) acc += ((ipDst, z.toString))
    }
  })
}

private object CorrMap {
  def apply(
    mode: Symbol, 
    width: Int, 
    step: Int, 
    preSubtAvgT: Boolean,
    divideVar: Boolean,
    parallel: Boolean
  ): CorrMap = {
    val sli = mode match {
      case 'deltaT => IpsToSli.DeltaT
      case 'from0 => IpsToSli.From0
      case 'neighbor => IpsToSli.Neighbor
      // Any other symbol fails here.
      case x => throw new IllegalArgumentException("mode not found: " + x.toString())
    }
    val stkWrap = if (preSubtAvgT) StkWrap.PreSubtAvgT else StkWrap.Nop
    val between = if (divideVar) Between.Div else Between.Raw
    new CorrMap(width, step, sli, stkWrap, between, parallel)
  }
}
