/*
 * Removes n columns from the left (head) and/or the right (tail) of each slice along the chosen
 * axis. The result keeps at least one column.
 */
package lpx.ijp.plg.filter1d

import lpx.ijp.lib._
import ij.process.ImageProcessor

class Cut(n: Int, head: Boolean, tail: Boolean, axis: Symbol)
extends ProcAxisSwapper(axis, Seq("cut", n, head, tail)) {
  import ImgA.crop

  def procSliHoriz(ip: ImageProcessor): ImageProcessor = {
    val (numX, numY) = UtilImg.dim(ip)
    // Example: width 10 with n = 3 at both ends keeps 10 - 3 - 3 = 4 columns.
    val dstWidth = math.max(numX - (if (head) n else 0) - (if (tail) n else 0), 1)
    if (numX == dstWidth) {
      ip.duplicate
    } else {
      crop(ip.duplicate, if (head) n else 0, 0, dstWidth, numY, false)
    }
  }
}
