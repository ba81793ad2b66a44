/*
 * Builds the plug-in's dialog from the current image: a single slice offers self, other-image or
 * bias-adjust modes, and a stack offers temporal modes. The chosen mode becomes a deferred call to
 * proc with its operation and title suffix.
 */
package lpx.ijp.plg.stics

import ij.IJ
import lpx.ijp.lib._

object Ijp extends LpxPlugIn {
  override def config(argStr: String): Option[() => Any] = {
    val imp = IJ.getImage
    val wl = WinList.getSameXy(imp)
    val sym = imp getStackSize match {
      case 1 =>
        // Refills the other choice from wl so the dialog lists those windows.
        other resetChoice wl
        input(modeForSli, sep1, other, sep0, overwrite)
        modeForSli.getSym
      case _ =>
        input(modeForStk, sep0, overwrite)
        modeForStk.getSym
    }
    Some(sym match {
      case 'self       => () => proc(imp, Some(ist => Stics procStkSelf    ist), None, "sics-self")
      case 'deltaT     => () => proc(imp, Some(ist => Stics procStkDeltaT  ist), None, "sics-dt")
      case 'from0      => () => proc(imp, Some(ist => Stics procStkFrom0   ist), None, "sics-from0")
      case 'neighbor   => () => proc(imp, Some(ist => Stics procStkNeighbor ist), None, "sics-neighbor")
      // Correlates the current slice with every slice of the chosen window's image, which is
      // looked up by choice index when the closure runs.
      case 'other      => () => proc(imp, Some(ist => Stics procStkOther   (imp getProcessor, UtilImg imp2ist (wl getImp other.apply.idx))), None, "sics-other")
      case 'adjCycBias => () => proc(imp, Some(ist => Adj  procStk         ist), None, "adj")
    })
  }

  private val modeForSli = arg(
    "mode", Seq('self, 'other, 'adjCycBias))
  private val modeForStk = arg(
    "mode", Seq('self, 'deltaT, 'from0, 'neighbor, 'adjCycBias))
  private val sep1      = arg("-- other --")
  private val other     = arg("other", LpxGenericDialog.Choice.empty)
}
