package lpx.ijp.lib

import java.awt.TextField

import scala.collection.mutable.ArrayBuffer

/**
 * Class to store history of user text input.
 *
 * @constructor Constructs history storage.
 *
 * @param tfOpt User interface TextField where user can activate history.
 */
final class TextHistory(tfOpt: Option[TextField]) {
  /** String container.
    */
  private val history = ArrayBuffer[String]()

  /** Pointer to the inter-container position.
    */
  private var index = 0

  /** Utility function to push string to TextField.
    *
    * @param s String to push to TextField.
    */
  private def setToTextField(s: String) {
    // Caret goes to the end of the text so typing continues after the recalled entry.
    tfOpt.foreach { tf =>
      tf.setText(s)
      tf.setCaretPosition(s.size)
    }
  }

  /** Add string.
    *
    * @param s String to add.
    */
  def add(s: String): Unit = if (s.nonEmpty) {
    history.append(s)
    // Index sits one past the newest entry, so the next Up returns the string just added.
    index = history.size
  }

  /** Update string in TextField by moving pointer up.
    */
  def updateByUp() {
    getByUp foreach setToTextField
  }

  /** Update string in TextField by moving pointer down.
    */
  def updateByDown() {
    getByDown match {
      case Some(s) => setToTextField(s)
      // Moving below the newest entry clears the field.
      case None => setToTextField("")
    }
  }

  /** Get string by moving pointer up.
    */
  def getByUp: Option[String] = {
    index -= 1
    // Index stays between 0 and history.size; on empty history Up yields None and the field keeps
    // its text.
    if (index < 0) {
      index = 0
      None
    } else {
      Some(history(index))
    }
  }

  /** Get string by moving pointer down. If reached end, None is returned.
    */
  def getByDown: Option[String] = {
    index += 1
    if (index >= history.size) {
      index = history.size
      None
    } else {
      Some(history(index))
    }
  }
}
