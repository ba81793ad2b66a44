/*
 * Reduces nonzero regions to outlines: a pixel that is nonzero with all four direct neighbours
 * nonzero is set to 0 in ipDst, and the tests read only ip, so earlier clearing never changes
 * them.
 */
package lpx.ijp.plg.edge

import lpx.ijp.lib._

import ij.process.ImageProcessor

object ForBilevel4 extends ProcConv {
  override def titlePostfix = "fb4"

  override def procSli(ip: ImageProcessor) = Img8.dupRet(ip, true) { ipDst ⇒
    val (numX, numY) = UtilImg dim ip
    for (y ← 1 until numY - 1; x ← 1 until numX - 1) {
      if (ip.getf(x, y) != 0 &&
        ip.getf(x, y - 1) != 0 &&
        ip.getf(x - 1, y) != 0 &&
        ip.getf(x + 1, y) != 0 &&
        ip.getf(x, y + 1) != 0
      ) ipDst.set(x, y, 0)
    }
  }
}
