/*
 * Base for screen overlays, which draw onto a canvas for each mouse event, with helpers for
 * colour, canvas size and placement.
 */
package lpx.ijp.plg.ij_tool.screen_overlay

import java.awt.Color
import java.awt.Graphics
import java.awt.event.MouseEvent

import lpx.ijp.lib.Util
import ij.gui.ImageCanvas

trait Overlay {
  def draw(ic: ImageCanvas, e: MouseEvent)

  protected def withColorBackup(g: Graphics)(proc: => Unit) {
    Util.backup(g.getColor _)((dummy: Color) => proc)(g.setColor)
  }

  protected def dim(ic: ImageCanvas) = {
    val dim = ic.getSize
    (dim.width, dim.height)
  }

  /**
   * 'cursor offsets the box from the mouse and pulls it back inside the right and bottom edges, so
   * a canvas 200 wide, a box 50 wide and sx 180 give 150. Corner symbols place the box against
   * that corner, shifted by dx and dy. Any other symbol throws MatchError.
   */
  protected def calcDrawLoc(loc: Symbol, ic: ImageCanvas, scrX: Int, scrY: Int, sqSizeX: Int, sqSizeY: Int,
    dx: Int, dy: Int) = {
    val (numX, numY) = dim(ic)
    loc.name match {
      case "cursor" =>
        val sx = scrX + dx
        val sy = scrY + dy
        (
          if (sx + sqSizeX > numX) numX - sqSizeX else sx,
          if (sy + sqSizeY > numY) numY - sqSizeY else sy)
      case "nw" => (dx, dy)
      case "ne" => (numX - sqSizeX + dx, dy)
      case "sw" => (dx, numY - sqSizeY + dy)
      case "se" => (numX - sqSizeX + dx, numY - sqSizeY + dy)
    }
  }
}
