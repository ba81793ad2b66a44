package lpx.ijp.lib

import ij.gui.DialogListener
import LpxGenericDialog.{ArgChoice, ChoiceCandidate, Choice}

/**
 * Dialog arguments for a plug-in: `arg(...)` declares one (see LpxGenericDialog.arg), `input(...)`
 * shows the arguments in one dialog and reads back what the user or the macro gave.
 */
trait LpxGenericDialogInput {
  def arg(name: String, init: Int) = LpxGenericDialog.arg(name, init)
  def arg(name: String, init: Double, n: Int) = LpxGenericDialog.arg(name, init, n)
  def arg(name: String, init: Double) = LpxGenericDialog.arg(name, init)
  def arg(name: String, init: Boolean) = LpxGenericDialog.arg(name, init)
  def arg(name: String, init: String, fldNum: Int) = LpxGenericDialog.arg(name, init, fldNum)
  def arg(name: String, init: String) = LpxGenericDialog.arg(name, init)
  def arg(name: String, init: Choice) = LpxGenericDialog.arg(name, init)
  def arg(name: String, init: Array[ChoiceCandidate]) = LpxGenericDialog.arg(name, init)
  def arg(s: String) = LpxGenericDialog.arg(s)
  /** a choice among symbols, the first one selected */
  def arg(name: String, syms: Seq[Symbol]): ArgChoice = arg(name, syms.map(s => new ChoiceCandidate(s.name)).toArray)
  def arg(name: String, sym: Symbol, syms: Symbol*): ArgChoice = arg(name, sym +: syms)

  /** the arguments in order; a Seq among them stands for its elements */
  def input(dl: Option[DialogListener], args: Any*): Unit =
    LpxGenericDialog.input(dl, args.flatMap { case s: Seq[_] => s; case a => Seq(a) }.toArray)
  def input(args: Any*): Unit = input(None, args: _*)
  def inputSeq(args: Seq[Any]): Unit = input(args: _*)
}
