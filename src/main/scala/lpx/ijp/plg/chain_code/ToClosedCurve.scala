/*
 * Each unbranched thin line in a binary slice is redrawn at 255 on an 8-bit result and joined from
 * its first point to its last by a straight segment.
 */
package lpx.ijp.plg.chain_code

import ij.process.ImageProcessor
import lpx.ijp.lib._
import UtilImg._

private final class ToClosedCurve(connect8: Boolean) extends ProcConv {
  def titlePostfix = mkTitle("tcc", if (connect8) '8' else '4')
  private val extractor: ChainCodeExtractor = if (connect8) ChainCodeExtractor8 else ChainCodeExtractor4
  def procSli(ip: ImageProcessor) = Img8.mkRet(ip){ ipRet =>
    // drawLine paints with this value.
    ipRet.setValue(255)
    val (w, h) = dim(ip)
    val bools = Array.tabulate(h, w){(y, x) => ip.getf(x, y) != 0}
    for (cc <- extractor.getThinLinesNotBranched(bools)) {
      val xys = cc.toXys
      for ((x, y) <- xys) ipRet.set(x, y, 255)
      ipRet.drawLine(xys(0)._1, xys(0)._2, xys.last._1, xys.last._2)
    }
  }
}
