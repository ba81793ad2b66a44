/*
 * Fills contour interiors by building the left/right edge stack and then scanning each row from
 * left to right, painting from a left edge through the next right edge.
 */
package lpx.ijp.plg.chain_code

import ij.process.ImageProcessor
import ij.ImageStack
import lpx.ijp.lib._
import UtilImg._

private class FillByLeftRightEdge(nest: Boolean) extends ProcSliToStk {
  def titlePostfix = "ccLRf"
  def procSliToStk(ip: ImageProcessor) = {
    val istLr: ImageStack = ToLeftRightEdge.procSliToStk(ip)
    val (numX, numY, _) = dim(istLr)
    iterIst(istLr){ipLr =>
      for (y <- 0 until numY) {
        // cur is the fill value carried along the row and starts at 0 on every row.
        var cur = 0
        // 1 marks a left edge, 2 a right edge; pixels between them are filled
        for (x <- 0 until numX) (ipLr.get(x, y): @annotation.switch) match {
          case 0 => ipLr.set(x, y, cur)
          // With nest, every edge of either kind toggles between 255 and 0, so nested regions
          // alternate filled and empty.
          case 1 => cur = if (nest) {if (cur == 0) 255 else 0} else 255
                    ipLr.set(x, y, cur); ipLr.set(x, y, cur)
          // The right edge pixel is painted before cur changes, so it stays inside the fill.
          case 2 => ipLr.set(x, y, cur)
                    cur = if (nest) {if (cur == 0) 255 else 0} else 0
          case _ => throw new IllegalArgumentException("invalid pixel (%s, %s)".format(x, y))
        }
      }
    }
    istLr
  }
}
