/*
 * Splits touching blobs: computes the EDT, optionally Gaussian-blurs it, picks peaks, fuses them
 * using minDist, and segments around them with EdtAndPeaks.
 */
package lpx.ijp.plg.dist_trfm

import ij.process.ImageProcessor
import lpx.ijp.lib.Gaussian
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.plg.peak.FuseByMorphology
import lpx.ijp.plg.peak.Pick

class EdtSplit(gau: Double, minDist: Double) extends ProcConv {
  override def titlePostfix = mkTitle("edtSplit", gau, minDist)
  private[this] val edt = new Edt(false)
  def getEdtAndPeaks(ipSrc: ImageProcessor): EdtAndPeaks = {
    val ipEdt = edt.procSli(ipSrc)
    // A gau of 0 or less skips smoothing.
    if (gau > 0) Gaussian.blurInSitu(ipEdt, gau)
    val rnd = RngBase()
    val peaks = {
      val rawPeaks = Pick.procSli(ipEdt, true, false)._1
      // The fused peaks are reordered with rnd, and that order sets which label number each region
      // gets.
      rnd shuffle FuseByMorphology.fuse(rawPeaks, minDist, ipEdt)
    }
    new EdtAndPeaks(ipSrc, ipEdt, peaks map { p => (p.x, p.y) })
  }
  override def procSli(ipSrc: ImageProcessor) =
    getEdtAndPeaks(ipSrc).segment()
}
