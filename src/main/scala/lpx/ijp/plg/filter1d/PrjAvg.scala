package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF.{mk => mkIp}
import lpx.ijp.lib.UtilImg.dim

/**
  * Makes a projection along an axis. The images on all slices are projected to one line.
  * @param axis projection axis
  */
final class PrjAvg(axis: Symbol) extends ProcAxisSwapper(axis, Seq("prjAvg")) {
  def procSliHoriz(ip: ImageProcessor) = {
    val (w, h) = dim(ip)
    // Each row collapses into one value, so the result is one column of height h.
    val ipRet = mkIp(1, h)
    // This is a float division, so a width of zero gives NaN rather than an exception.
    for (y <- 0 until h) ipRet.setf(0, y, (0 until w).map(ip getf(_, y)).sum / w)
    ipRet
  }
}
