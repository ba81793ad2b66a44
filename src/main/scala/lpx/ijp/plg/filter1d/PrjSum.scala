package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF.{mk => mkIp}
import lpx.ijp.lib.UtilImg.dim

/**
  * Makes a projection along an axis. The images on all slices are projected to one line.
  * @param axis projection axis
  */
final class PrjSum(axis: Symbol) extends ProcAxisSwapper(axis, Seq("prjSum")) {
  def procSliHoriz(ip: ImageProcessor) = {
    val (w, h) = dim(ip)
    // Each row collapses into one value, so the result is one column of height h.
    val ipRet = mkIp(1, h)
    // If the width is zero, the sum of the empty range is 0.
    for (y <- 0 until h) ipRet.setf(0, y, (0 until w).map(ip getf(_, y)).sum)
    ipRet
  }
}
