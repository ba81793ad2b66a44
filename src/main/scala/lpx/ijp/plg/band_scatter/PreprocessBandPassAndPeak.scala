/*
 * Chains the band-pass step with peak picking: each channel-expanded slice is filtered to floats,
 * peaks are picked from that stack and drawn into a new stack with the filtered values, then
 * reduced by Blob2Pt and returned as bytes unscaled.
 */
package lpx.ijp.plg.band_scatter

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.color.ExpandColorCh
import lpx.ijp.plg.filter2d.Blob2Pt
import lpx.ijp.plg.filter2d.ToByteType
import lpx.ijp.plg.peak.Draw
import lpx.ijp.plg.peak.Pick

/** Band-pass filtering followed by peak-picking */
final class PreprocessBandPassAndPeak(
    bp: PreprocessBandPass,
    debug: Boolean = false) extends ProcConv {

  def titlePostfix =
    mkTitle("bpp", bp.titlePostfix)

  def procSli(ipSrc: ImageProcessor) =
    ExpandColorCh.withExpandSlice(ipSrc) { istExpandedSrc =>
      // Float output is requested so peaks are picked before any byte conversion.
      val istBp = bp.procExpandedStk(istExpandedSrc, true)
      if (debug) UtilImg.show(istBp, "istBp")

      val (peaks, _) = Pick.procStk(istBp, true, true)

      val istPeak  = Draw.genIstOrigVal(peaks, istBp)
      if (debug) UtilImg.show(istPeak, "istPeak")

      val istPeakIso = Blob2Pt.procStk(istPeak)
      if (debug) UtilImg.show(istPeakIso, "istPeakIso")

      ToByteType.NoScale(istPeakIso)
    }
}
