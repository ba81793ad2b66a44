/*
 * Shuffles the columns of each slice along the chosen axis. Each call draws its own permutation,
 * so slices are shuffled independently.
 */
package lpx.ijp.plg.filter1d

import lpx.ijp.lib._
import lpx.ijp.lib.rng.RngBase
import ij.process.ImageProcessor

/** random order */
class OrderRnd(axis: Symbol)
extends ProcAxisSwapper(axis, Seq("ordRnd")) {
  import ImgA.{mkRet => mkIpRet}

  private val rndGlobal = RngBase()

  def procSliHoriz(ip: ImageProcessor): ImageProcessor = mkIpRet(ip) { ipDst =>
    val (numX, numY) = UtilImg.dim(ip)
    // The shared generator is used only under this object's lock, and each call gets its own
    // generator from it.
    val base = synchronized{rndGlobal.create()}
    val order = RngBase(base).randomOrder(numX)

    for (x <- 0 until numX;
      srcX = order(x);
      y <- 0 until numY
    ) ipDst.set(x, y, ip.get(srcX, y))
  }
}
