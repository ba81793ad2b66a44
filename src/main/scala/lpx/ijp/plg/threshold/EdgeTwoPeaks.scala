package lpx.ijp.plg.threshold

import lpx.ijp.lib.Img8
import lpx.ijp.lib.Thr
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.filter_pt.CutNegative
import lpx.ijp.plg.filter2d.Convolver

import scala.Array.canBuildFrom

import ij.ImageStack
import ij.process.{Blitter, ImageProcessor}

class EdgeTwoPeaks(
  ratio: Double, ipMaskOpt: Option[ImageProcessor] = None,
  stkGlobal: Boolean = true
) extends ThrMaker("te2p", ipMaskOpt, stkGlobal) {

  import UtilImg._

  // ratio is the fraction handed to ptile, so it must lie within [0, 1].
  require(ratio >= 0 && ratio <= 1, "0 <= ratio <= 1")

  override def getThr(ist: ImageStack): Thr = {

    /**
     * First, compute the edges, as the positive part of a Laplacian:
     */
    val istLapl = Convolver.Lapl9a(ist)
    // Negative Laplacian responses are clipped to zero before the 8-bit conversion, so only
    // positive edges survive.
    CutNegative.procStkInSitu(istLapl)
    val istEdge = ist2ist(istLapl, Img8.asType(_, true))

    /**
     * Compute ratio-percentile of that gradient.
     */
    val edgeHists = buildHists(istEdge)
    (edgeHists.map(_.ptile(ratio)): Thr) thrStkInSitu (istEdge)

    // The mask is ANDed into the already thresholded edge map, so it acts on the binary edge
    // pixels.
    ipMaskOpt.foreach(ipMask => combineMask(istEdge, ipMask))

    /**
     * Build the histogram of point having a gradient above the ratio-percentile,
     * then apply two peaks
     */
    val hists = buildHistsWithEdgeMask(ist, istEdge)

    val peaks = new TwoPeaks
    hists2thr(hists, peaks.hist2thrInt)
  }

  private def combineMask(istEdge: ImageStack, ipMask: ImageProcessor) {
    iterIst(istEdge)(
      ipEdge => blitterInSitu(ipEdge, ipMask, Blitter.AND)
    )
  }

  private def buildHistsWithEdgeMask(
    ist: ImageStack, istEdge: ImageStack
  ): Array[Histogram] = {
    val ips = ist2ips(ist)
    val ipsEdge = ist2ips(istEdge)

    // With stkGlobal, all slices add into one shared histogram; otherwise each slice gets its own.
    if (stkGlobal) {
      val hist = emptyHist
      for ((ip, ipEdge) <- ips zip ipsEdge) {
        hist.add(ip, ipEdge)
      }
      Array(hist)
    } else {
      (ips zip ipsEdge).map {
        case (ip, ipEdge) => buildHist(ip, ipEdge)
      }
    }
  }
}
