package lpx.ijp.lib

import java.awt.{BorderLayout, Frame, TextArea, TextField}
import java.awt.event.{FocusEvent, FocusListener, WindowEvent, WindowListener}

/**
 * A text shell window: an output area of startTextWidth columns by startTextHeight rows over an
 * input line whose entries Up and Down recall. Subclasses override the listener methods they need;
 * the defaults do nothing but close the window on its close box.
 */
class ShellWin(title: String, startTextWidth: Int, startTextHeight: Int)
  extends Frame(title) with WindowListener with FocusListener {

  private val textArea = new TextArea("", startTextHeight, startTextWidth, TextArea.SCROLLBARS_VERTICAL_ONLY)
  private val textField = new TextField(startTextWidth)
  private val history = new TextHistory(Some(textField))
  new TextHistoryKeyListener(history, textField)
  textArea.setEditable(false)
  /** the handler of an entered line; what it returns goes to the output area */
  var lineHandler: String => String = s => ""
  // Enter keeps the line in the history and echoes it, then what its handler returns, to the output area.
  textField.addActionListener(_ => {
    val s = textField.getText
    history.add(s)
    textArea.append(s + "\n" + lineHandler(s))
    textField.setText("")
  })
  add(textArea, BorderLayout.CENTER)
  add(textField, BorderLayout.SOUTH)
  addWindowListener(this)
  addFocusListener(this)
  pack()
  setVisible(true)

  def windowClosing(e: WindowEvent) { dispose() }
  def windowActivated(e: WindowEvent) {}
  def windowClosed(e: WindowEvent) {}
  def windowDeactivated(e: WindowEvent) {}
  def windowDeiconified(e: WindowEvent) {}
  def windowIconified(e: WindowEvent) {}
  def windowOpened(e: WindowEvent) {}
  def focusGained(e: FocusEvent) {}
  def focusLost(e: FocusEvent) {}
}
