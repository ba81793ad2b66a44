package lpx.ijp.lib

import java.awt.{BorderLayout, Frame, TextArea, TextField}
import java.awt.event.{FocusEvent, FocusListener, WindowEvent, WindowListener}
import java.io.{ByteArrayOutputStream, PrintStream}
import java.util.concurrent.Executors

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
  /** the handler of an entered line; what it prints goes to the output area as it is printed */
  var lineHandler: String => Unit = s => ()
  private val out = new PrintStream(new ByteArrayOutputStream {
    override def flush(): Unit = synchronized { textArea.append(toString); reset() }
  }, true)
  /** runs the entered lines off the GUI thread, one after another in the order entered */
  val runner = Executors.newSingleThreadExecutor()
  // Enter keeps the line in the history; when its turn comes, the line is echoed to the output area and handled.
  textField.addActionListener(_ => {
    val s = textField.getText
    history.add(s)
    runner.execute(() => Console.withOut(out) { println(s); lineHandler(s) })
    textField.setText("")
  })
  add(textArea, BorderLayout.CENTER)
  add(textField, BorderLayout.SOUTH)
  addWindowListener(this)
  addFocusListener(this)
  pack()
  setVisible(true)

  override def dispose() { runner.shutdown(); super.dispose() }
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
