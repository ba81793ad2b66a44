package lpx.ijp.plg.threshold

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{Thr, ThrMultiSli, ThrUniversal, UtilImg}

/**
 * Base of the automatic thresholds: pixels at or above the threshold are foreground. Only pixels
 * where the mask is not 0 are counted; with stkGlobal one threshold serves every slice.
 */
abstract class ThrMaker(name: String, ipMaskOpt: Option[ImageProcessor], stkGlobal: Boolean) {
  def getThr(ist: ImageStack): Thr

  def getThr(ip: ImageProcessor): Thr = getThr(UtilImg.ip2ist(ip))

  protected def emptyHist: Histogram = new Histogram(0, 0.0, new Array[Int](256))

  protected def buildHist(ip: ImageProcessor, ipMask: ImageProcessor): Histogram = {
    val hist = emptyHist
    hist.add(ip, ipMask)
    hist
  }

  /** one histogram of all slices with stkGlobal, else one a slice */
  protected def buildHists(ist: ImageStack): Array[Histogram] = {
    def addTo(hist: Histogram, ip: ImageProcessor) = ipMaskOpt match {
      case Some(ipMask) => hist.add(ip, ipMask)
      case None => hist.add(ip)
    }
    val ips = UtilImg.ist2ips(ist)
    if (stkGlobal) {
      val hist = emptyHist
      ips.foreach(addTo(hist, _))
      Array(hist)
    } else ips.map { ip =>
      val hist = emptyHist
      addTo(hist, ip)
      hist
    }
  }

  protected def hists2thr(hists: Array[Histogram], hist2thrInt: Histogram => Int): Thr = hists.map(hist2thrInt)

  /** one threshold is universal, several are one a slice */
  implicit protected def thrs2thr(thrs: Array[Int]): Thr =
    if (thrs.size == 1) new ThrUniversal(thrs(0), name) else new ThrMultiSli(thrs, name)
}
