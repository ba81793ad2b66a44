/*
 * Paints every pixel of each hair with that hair's length into a 16-bit image of the input's size.
 */
package lpx.ijp.plg.line_shaver

import ij.process.ImageProcessor
import lpx.ijp.lib.Img16

object LineShaverMeasure extends LineShaverBase {

  override def titlePostfix = mkTitle("lsm")

  override def procSli(ip: ImageProcessor) = {
    writeHairs(ip, getHairs(ip))
  }

  def writeHairs(ip: ImageProcessor, hairs: Array[Hair]) =
    Img16.mkRet(ip) { ipDst =>
      for (hair <- hairs; (x, y) <- hair.trace) {
        ipDst.set(x, y, hair.size)
      }
    }

}
