/*
 * Draws a grid on the canvas, with horizontal and vertical lines spaced delta image pixels apart,
 * mapped to screen coordinates and drawn across the whole canvas.
 */
package lpx.ijp.plg.ij_tool.screen_overlay

import java.awt.event.MouseEvent

import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilIj
import ij.ImagePlus
import ij.gui.ImageCanvas
import ij.gui.Line

final class ChessBoard(color: UtilIj.ColorWrapBase, imp: ImagePlus, deltaBase: Int) extends Overlay {
  def draw(ic: ImageCanvas, e: MouseEvent) {
    val g = ic.getGraphics

    try withColorBackup(g) {
      val (numX, numY, _) = UtilImg.dim(imp)
      val (icNumX, icNumY) = dim(ic)

      g.setColor(color.get)

      // A positive deltaBase sets the spacing; otherwise the current line width setting does, so
      // deltaBase 10 on an image 25 high gives rows 0, 10 and 20.
      val delta =
        if (deltaBase > 0)
          deltaBase
        else
          Line.getWidth

      for {
        y <- (0 until numY by delta)
        scrY = ic.screenY(y)
        if scrY > 0 && scrY < icNumY
      }
        g.drawLine(0, scrY, icNumX - 1, scrY)

      for {
        x <- (0 until numX by delta)
        scrX = ic.screenX(x)
        if scrX > 0 && scrX < icNumX
      }
        g.drawLine(scrX, 0, scrX, icNumY - 1)
    } finally g.dispose()
  }
}
