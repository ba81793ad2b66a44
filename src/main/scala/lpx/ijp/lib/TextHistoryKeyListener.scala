/*
 * Maps Up and Down key presses in the field to stepping backward or forward through the stored
 * text history.
 */
package lpx.ijp.lib

import java.awt.TextField
import java.awt.event.{KeyEvent, KeyListener}

final class TextHistoryKeyListener(th: TextHistory, tf: TextField) extends KeyListener {
  override def keyPressed(e: KeyEvent) {
    e.getKeyCode match {
      case KeyEvent.VK_DOWN => th.updateByDown()
      case KeyEvent.VK_UP => th.updateByUp()
      case _ =>
    }
  }

  override def keyReleased(e: KeyEvent) {}

  override def keyTyped(e: KeyEvent) {}

  // Registers itself when constructed, so no separate attach call is needed.
  tf.addKeyListener(this)
}
