/*
 * Keeps an image's display range refreshed from its current pixels: once on creation, on mouse
 * presses, drags and key releases over its canvas, and on a timer thread when the interval is
 * positive. Each refresh first checks that the image is still known to the window manager. Once it
 * is gone, the timer and listeners are removed.
 */
package lpx.ijp.plg.disp_range

import ij.WindowManager
import java.awt.event
import java.awt.event.KeyEvent

class Residenter(
    tgtImp: ij.ImagePlus, updateIntervalMs: Int,
    lowerRatio: Double, upperRatio: Double, useRoi: Boolean
) extends event.MouseListener with event.MouseMotionListener with event.KeyListener {
  import Common.setDispRange
  private[this] val tgtIw = tgtImp.getWindow
  private[this] val canvas = tgtIw.getCanvas
  canvas.addMouseListener(this)
  canvas.addMouseMotionListener(this)
  canvas.addKeyListener(this)

  // Applies the range once right away, so the image is adjusted even when no timer is scheduled.
  update()

  /**
   * A zero or negative interval creates no timer; refreshes then come only from canvas events.
   */
  private[this] val timer = if (updateIntervalMs > 0) {
    val t = new java.util.Timer
    class UpdateTimer extends java.util.TimerTask {
      override def run() {
        update()
      }
    }
    t.schedule(new UpdateTimer(), 0, updateIntervalMs)
    Some(t)
  }  else None

  private def update() {
    if (chk()) {
      setDispRange(tgtImp, lowerRatio, upperRatio, useRoi)
    }
  }

  /**
   * Reached from chk when the image is gone and from Ijp when the user toggles off; it stops
   * further refreshes but leaves the last range applied.
   */
  def end() {
    timer foreach(_.cancel())
    canvas.removeMouseListener(this)
    canvas.removeMouseMotionListener(this)
    canvas.removeKeyListener(this)
  }

  /**
   * Check the target image is alive.
   *
   * @return true if alive
   *         false if not, and clean ups steps are finished.
   */
  private
  def chk(): Boolean = {
    Option(WindowManager.getImage(tgtImp.getID)) match {
      case Some(windowImg) =>
        true
      case None =>
        end()
        false
    }
  }

  def mousePressed(e: event.MouseEvent) {
    update()
  }

  def mouseDragged(e: event.MouseEvent) {
    update()
  }

  def mouseReleased(e: event.MouseEvent) {}

  def mouseExited(e: event.MouseEvent) {}

  def mouseClicked(e: event.MouseEvent) {}

  def mouseEntered(e: event.MouseEvent) {}

  def mouseMoved(e: event.MouseEvent) {}

  def keyReleased(e: KeyEvent) {
    update()
  }

  def keyPressed(e: KeyEvent) {}

  def keyTyped(e: KeyEvent) {}
}
