/*
 * Works like ForBilevel4 but clears a pixel only when all eight neighbours are nonzero, so more
 * pixels are kept. For example, a pixel whose only zero neighbour is diagonal is kept here but
 * cleared there.
 */
package lpx.ijp.plg.edge

import lpx.ijp.lib._

import ij.process.ImageProcessor

object ForBilevel8 extends ProcConv {
  override def titlePostfix = "fb8"

  override def procSli(ip: ImageProcessor) = Img8.dupRet(ip, true) { ipDst ⇒
    val (numX, numY) = UtilImg dim ip
    for (y ← 1 until numY - 1; x ← 1 until numX - 1) {
      if (ip.getf(x, y) != 0 &&
        ip.getf(x - 1, y - 1) != 0 &&
        ip.getf(x, y - 1) != 0 &&
        ip.getf(x + 1, y - 1) != 0 &&
        ip.getf(x - 1, y) != 0 &&
        ip.getf(x + 1, y) != 0 &&
        ip.getf(x - 1, y + 1) != 0 &&
        ip.getf(x, y + 1) != 0 &&
        ip.getf(x + 1, y + 1) != 0
      ) ipDst.set(x, y, 0)
    }
  }
}
