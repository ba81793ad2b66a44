/*
 * Draws a crosshair through the mouse position, with one vertical and one horizontal line in the
 * chosen colour, each spanning the whole canvas.
 */
package lpx.ijp.plg.ij_tool.screen_overlay

import java.awt.event.MouseEvent

import lpx.ijp.lib.UtilIj
import ij.gui.ImageCanvas

final class HorizVertLine(color: UtilIj.ColorWrapBase) extends Overlay {
  def draw(ic: ImageCanvas, e: MouseEvent) {
    val x = e.getX
    val y = e.getY
    val g = ic.getGraphics
    val (numX, numY) = dim(ic)

    try withColorBackup(g) {
      g.setColor(color.get)
      g.drawLine(x, 0, x, numY - 1)
      g.drawLine(0, y, numX - 1, y)
    } finally g.dispose()
  }
}
