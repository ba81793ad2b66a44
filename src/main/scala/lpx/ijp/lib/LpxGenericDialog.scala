/*
 * Builds ImageJ parameter dialogs from typed argument objects that keep their current value in a
 * Property. The arg overloads create one argument per field kind. input adds each argument's field
 * to a fresh dialog, then reads each back in the same order, because GenericDialog hands values
 * out by position. The first read opens the dialog, and a cancel raises LpxExc marked as canceled
 * by the user.
 */
package lpx.ijp.lib

import ij.IJ
import ij.gui.{DialogListener, GenericDialog}

object LpxGenericDialog {

  class ChoiceCandidate(val name: String)

  abstract class ArgBase[A](name: String, ini: A) extends Property(ini) {
    /**
     * Applied to every value read back; identity until addCvt replaces it, and a later addCvt
     * discards the earlier function.
     */
    final var cvt: A => A = x => x
    def set(gd: LpxGenericDialog)
    def get(gd: LpxGenericDialog)
    final def addCvt(cvtNew: A => A): this.type = {
      cvt = cvtNew
      this
    }
  }

  /**
   * get reads nothing, so a message uses no dialog field and later reads stay aligned.
   */
  final class NonArgMsg(s: String) extends ArgBase[Int](s, 0) {
    def set(gd: LpxGenericDialog) = gd.addMessage(s)
    def get(gd: LpxGenericDialog) = ()
  }

  final class ArgInt(name: String, ini: Int)
    extends ArgBase[Int](name, ini) {
    def set(gd: LpxGenericDialog) =
      gd.addNumericField(name, value, 0)
    def get(gd: LpxGenericDialog) =
      // Rounds to the nearest whole number first, e.g. 2.5 becomes 3.
      value = cvt(gd.getNextNumber.round.toInt)
  }

  /**
   * forFld is the number of decimal places shown.
   */
  final class ArgDouble(name: String, ini: Double, forFld: Int)
    extends ArgBase[Double](name, ini) {
    def set(gd: LpxGenericDialog) =
      gd.addNumericField(name, value, forFld)
    def get(gd: LpxGenericDialog) =
      value = cvt(gd.getNextNumber)
  }

  /**
   * forFld is the field width in columns.
   */
  final class ArgString(name: String, ini: String, forFld: Int)
    extends ArgBase[String](name, ini) {
    def set(gd: LpxGenericDialog) =
      gd.addStringField(name, value, forFld)
    def get(gd: LpxGenericDialog) =
      value = cvt(gd.getNextString)
  }

  final class ArgBoolean(name: String, ini: Boolean)
    extends ArgBase[Boolean](name, ini) {
    def set(gd: LpxGenericDialog) =
      gd.addCheckbox(name, value)
    def get(gd: LpxGenericDialog) =
      value = cvt(gd.getNextBoolean)
  }

  /**
   * getStr needs idx inside candidates, so it throws for Choice.empty.
   */
  case class Choice(var candidates: Array[ChoiceCandidate], var idx: Int) {
    def getStr = candidates(idx).name
  }
  object Choice {
    def empty = Choice(Array[ChoiceCandidate](), 0)
  }

  final class ArgChoice(name: String, ini: Choice)
    extends ArgBase[Choice](name, ini) {

    def set(gd: LpxGenericDialog) =
      gd.addChoice(name, value.candidates.map(_.name), value.getStr)
    def get(gd: LpxGenericDialog) = {
      // Writes the picked index into the very Choice passed as ini, mutating it in place.
      ini.idx = gd.getNextChoiceIndex
      value = cvt(ini)
    }

    def resetChoice(candidates: Array[ChoiceCandidate]) {
      ini.candidates = candidates
      ini.idx        = 0
      value          = cvt(ini)
    }

    def resetChoice(strs: Array[String]) {
      resetChoice(strs.map(s => new ChoiceCandidate(s)))
    }
    def resetChoice(wl: WinList) { resetChoice(wl.getStrs) }

    def setIdx(idx: Int) {
      ini.idx = idx
      value   = cvt(ini)
    }

    /**
     * Reads ini, not value, so whatever cvt returned is ignored here.
     */
    def getChoiced: ChoiceCandidate = ini.candidates(ini.idx)
    def getSym(): Symbol = Symbol(getChoiced.name)
    def toStr: String = getChoiced.name
  }

  /* arg */
  def arg(name: String, init: Int)
  : ArgInt =
    new ArgInt(name, init)

  def arg(name: String, init: Double, n: Int)
  : ArgDouble =
    new ArgDouble(name, init, n)
  def arg(name: String, init: Double)
  : ArgDouble =
    new ArgDouble(name, init, 2)

  def arg(name: String, init: Boolean)
  : ArgBoolean =
    new ArgBoolean(name, init)

  def arg(name: String, init: String, fldNum: Int)
  : ArgString =
    new ArgString(name, init, fldNum)
  /**
   * Width is the text length but at least 8: "abc" gives 8, and a 12-character string gives 12.
   */
  def arg(name: String, init: String)
  : ArgString =
    new ArgString(name, init, math.max(init.size, 8))

  def arg(name: String, init: Choice)
  : ArgChoice =
    new ArgChoice(name, init)
  def arg(name: String, init: ChoiceCandidate*)
  : ArgChoice =
    arg(name, init = Choice(init.toArray, idx = 0))
  def arg(name: String, init: Array[ChoiceCandidate])
  : ArgChoice =
    arg(name, init = Choice(init, idx = 0))

  /* Msg */
  def arg(s: String)
  : NonArgMsg =
    new NonArgMsg(s)

  /* input */
  def input(dl: Option[DialogListener],
            args: Array[Any]) {
    val gd = new LpxGenericDialog("parms")
    dl foreach { c => gd.addDialogListener(c) }
    args.foreach(_.asInstanceOf[ArgBase[_]].set(gd))
    args.foreach(_.asInstanceOf[ArgBase[_]].get(gd))
  }
}




final class LpxGenericDialog(winTitle: String = "parms")
  extends GenericDialog(winTitle) {

  private var isShowDialog = false
  /**
   * Shows the dialog at most once, on the first getNext call, unless showDialog was already
   * called.
   */
  private def automaticShowDialog() {
    if (! isShowDialog) showDialog()
  }

   // Sets the flag first, waits 100 ms after the dialog returns, then turns a cancel into LpxExc.
   override def showDialog() {
    isShowDialog = true
    super.showDialog()
    IJ.wait(100)
    if (wasCanceled) LpxExc.canceledByUser()
  }

  /**
   * Each getNext override opens the dialog first if needed.
   */
  override def getNextNumber: Double = {
    automaticShowDialog()
    super.getNextNumber
  }

  override def getNextString: String = {
    automaticShowDialog()
    super.getNextString
  }

  override def getNextBoolean: Boolean = {
    automaticShowDialog()
    super.getNextBoolean
  }

  override def getNextChoice: String = {
    automaticShowDialog()
    super.getNextChoice
  }

  override def getNextChoiceIndex: Int = {
    automaticShowDialog()
    super.getNextChoiceIndex
  }

  override def getNextText = {
    automaticShowDialog()
    super.getNextText
  }
}
