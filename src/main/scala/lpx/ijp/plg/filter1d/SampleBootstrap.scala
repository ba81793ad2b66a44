/*
 * Fills each slice with columns drawn with replacement from the same slice along the chosen axis.
 * A column may therefore repeat or be left out.
 */
package lpx.ijp.plg.filter1d

import lpx.ijp.lib._
import lpx.ijp.lib.rng.RngBase
import ij.process.ImageProcessor

/** bootstrap-sample */
class SampleBootstrap(axis: Symbol)
extends ProcAxisSwapper(axis, Seq("sb")) {
  import ImgA.{mkRet => mkIpRet}

  private val rndGlobal = RngBase()

  def procSliHoriz(ip: ImageProcessor): ImageProcessor = mkIpRet(ip) { ipDst =>
    val (numX, numY) = UtilImg.dim(ip)
    val base = synchronized{rndGlobal.create()}

    for (x <- 0 until numX;
      srcX = base.nextInt(numX);
      y <- 0 until numY
    ) ipDst.set(x, y, ip.get(srcX, y))
  }
}
