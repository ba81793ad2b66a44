/*
 * Euclidean distance transform through ImageJ's EDM; with negToo the background also gets
 * distances, negated and merged into the foreground map.
 */
package lpx.ijp.plg.dist_trfm

import ij.plugin.filter.EDM
import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ProcConv

class Edt(negToo: Boolean) extends ProcConv with DistTrfmBase {
  override def titlePostfix = mkTitle("edt", negToo)
  override def procSli(ip: ImageProcessor) = {
    if (negToo) {
      val ipB = Common.get01(ip, true)
      ipB.dilate()
      Common.mergeToFirstInSitu(
        this.procSliWhiteBlob(Common.get01(ip, false)),
        this.procSliWhiteBlob(ipB),
        ip)
    } else {
      this.procSliWhiteBlob(Common.get01(ip, false))
    }
  }
  override def procSliWhiteBlob(ip: ImageProcessor) = {
    // makeFloatEDM measures each nonzero pixel's distance to the nearest 0 pixel, with the image
    // edge not counted as background.
    require(Img8.is(ip), "Img8 required")
    (new EDM).makeFloatEDM(ip, 0, false)
  }
}
