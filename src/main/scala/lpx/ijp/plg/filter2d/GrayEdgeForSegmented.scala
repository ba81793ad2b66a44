package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg

object GrayEdgeForSegmented extends ProcConv {
  override def titlePostfix(): String = mkTitle("ges")

  /**
   * Meant for segmented images: each inner pixel gets the number of its
   * four neighbours whose value differs from its own.
   */
  override def procSli(ip: ImageProcessor): ImageProcessor = Img8.mkRet(ip) { ipDst ⇒
    val (width, height) = UtilImg.dim(ip)

    // Border rows and columns are skipped so all four neighbours exist; each inner result is a
    // count from 0 to 4.
    for {
      y ← 1 until height - 1
      x ← 1 until width - 1
    } {
      val c = ip.get(x, y)

      // Each differing neighbour adds one to the stored count.
      if (c != ip.get(x, y - 1)) ipDst.set(x, y, ipDst.get(x, y) + 1)
      if (c != ip.get(x - 1, y)) ipDst.set(x, y, ipDst.get(x, y) + 1)
      if (c != ip.get(x + 1, y)) ipDst.set(x, y, ipDst.get(x, y) + 1)
      if (c != ip.get(x, y + 1)) ipDst.set(x, y, ipDst.get(x, y) + 1)
    }
  }
}
