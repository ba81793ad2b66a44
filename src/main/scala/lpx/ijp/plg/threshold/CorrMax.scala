/*
 * Chooses, for each histogram, the level whose thresholded image best matches an image drawn from
 * that histogram under Zncc similarity. getThr builds histograms from the stack, and hists2thr
 * applies hist2thrInt to each.
 */
package lpx.ijp.plg.threshold

import lpx.ijp.lib.Thr
import lpx.ijp.lib.ThrUniversal
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.registration.similarities.Zncc

import ij.ImageStack
import ij.process.ImageProcessor

class CorrMax(
  ipMaskOpt: Option[ImageProcessor] = None, stkGlobal: Boolean = true
) extends ThrMaker("cm", ipMaskOpt, stkGlobal) {

  import UtilImg._

  override def getThr(ist: ImageStack): Thr = {
    hists2thr(buildHists(ist), hist2thrInt)
  }

  private def hist2thrInt(h: Histogram): Int = {
    val ip = h.toIp

    val (numX, numY) = dim(ip)
    var bestThr = 0
    var bestSimilar = Float.MinValue

    for (thr <- 0 until 255) {
      val qual = new ThrUniversal(thr, "")
      // similarity between the image and its thresholded version
      val s = Zncc.betweenRegions(
        ip, 0, 0, qual.thrSli(ip), 0, 0, numX, numY
      )
      // The strict comparison keeps the lowest level among ties. If no score beats Float.MinValue,
      // 0 is returned.
      if (s > bestSimilar) {
        bestThr = thr
        bestSimilar = s
      }
    }

    bestThr
  }
}
