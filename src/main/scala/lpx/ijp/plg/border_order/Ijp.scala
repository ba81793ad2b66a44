/*
 * Plugin entry that lets the user pick a reference image from the open windows and returns a
 * BorderOrder built from that image's stack.
 */
package lpx.ijp.plg.border_order

import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.WinList
import lpx.ijp.lib.LpxGenericDialog
import lpx.ijp.lib.UtilImg

object Ijp extends LpxPlugIn {
  private val refImg = arg("refImg", LpxGenericDialog.Choice.empty)

  def config(argStr: String) = runWithGray { imp =>
    val winList = WinList.getSameXy(imp)
    refImg.resetChoice(winList)
    input(refImg, sep0, overwrite)
    // The chosen index is looked up in the same window list the choice was just reset with.
    new BorderOrder(UtilImg.imp2ist(winList.getImp(refImg().idx)))
  }
}
