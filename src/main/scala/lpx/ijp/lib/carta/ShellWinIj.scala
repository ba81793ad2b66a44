/*
 * Shell window for carta that makes itself ImageJ's current window whenever it is activated or
 * focused. It runs the given closer only when the closing event comes from this window itself.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.ShellWin
import ij.WindowManager
import java.awt.event.WindowEvent
import java.awt.event.FocusEvent

private final class ShellWinIj(startTextWidth: Int, startTextHeight: Int, closer: () => Unit)
  extends ShellWin("carta", startTextWidth, startTextHeight) {
  
  override def windowClosing(e: WindowEvent) {
    val source = e.getSource
    if (source == null) return
    if (source == this) closer()
  }
  
  override def windowActivated(e: WindowEvent) {
    WindowManager.setWindow(this)
  }
  
  override def focusGained(e: FocusEvent) {
    WindowManager.setWindow(this)
  }
}
