/*
 * Keeps the ordered overlays of one image and redraws them on its canvas for mouse events. Each
 * redraw first repaints the canvas to wipe the previous frame, then draws the overlays in
 * insertion order, so later ones land on top. Removals repaint once the list is empty, and close
 * clears the list and detaches the listeners from the canvas.
 */
package lpx.ijp.plg.ij_tool.screen_overlay

import java.awt.event.MouseEvent
import java.awt.event.MouseMotionListener
import java.awt.event.MouseListener

import scala.collection.mutable.ArrayBuffer

import lpx.ijp.lib.UtilIj
import ij.ImagePlus
import ij.gui.ImageCanvas

final class ImpMgr(val imp: ImagePlus) extends MouseMotionListener with MouseListener {
  // Construction needs a canvas: when ifHasCanvas gives an empty result, require throws
  // IllegalArgumentException.
  require(UtilIj.ifHasCanvas(imp)(_.addMouseMotionListener(this)).isDefined,
    "ImageCanvas not found")

  private val overlays = ArrayBuffer[Overlay]()

  def add(e: Overlay) {
    overlays += e
  }

  def remove(e: Overlay) {
    // Overlays are matched by equals, so the first equal entry goes; an unknown overlay throws.
    val i = overlays indexOf e
    require(i != -1, "not registered overlay")
    overlays remove i
    if (overlays.isEmpty)
      UtilIj.ifHasCanvas(imp)(repaint)
  }

  /**
   * Repaints only when the list becomes empty, since drawOverlay then no longer repaints; otherwise
   * the removed overlay stays on screen until the next mouse event.
   */
  def removeLast {
    require(!overlays.isEmpty, "overlays not registered")
    overlays remove (overlays.size - 1)
    if (overlays.isEmpty)
      UtilIj.ifHasCanvas(imp)(repaint)
  }

  def removeAll {
    overlays.clear
    UtilIj.ifHasCanvas(imp)(repaint)
  }

  def close() {
    removeAll
    UtilIj.ifHasCanvas(imp)({ ic =>
      ic.removeMouseMotionListener(this)
      ic.removeMouseListener(this)
    })
  }

  /** Repaints the canvas through a graphics context that is released afterwards. */
  private def repaint(ic: ImageCanvas) { val g = ic.getGraphics; try ic.paint(g) finally g.dispose() }

  private def drawOverlay(e: MouseEvent) {
    UtilIj.ifHasCanvas(imp)({ ic =>
      // Skips the repaint when nothing is registered, leaving the canvas as it was last painted.
      if (!overlays.isEmpty)
        repaint(ic)

      overlays.foreach { ov =>
        ov.draw(ic, e)
      }
    })
  }

  def mouseDragged(e: MouseEvent) {
    drawOverlay(e)
  }

  def mouseMoved(e: MouseEvent) {
    drawOverlay(e)
  }

  def mouseClicked(e: MouseEvent) =
    drawOverlay(e)

  def mouseEntered(e: MouseEvent) =
    drawOverlay(e)

  def mouseExited(e: MouseEvent) =
    drawOverlay(e)

  def mousePressed(e: MouseEvent) =
    drawOverlay(e)

  def mouseReleased(e: MouseEvent) =
    drawOverlay(e)

}
