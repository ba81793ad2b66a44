/*
 * A plugin that asks for a second open image with the same dimensions as the current one, plus a
 * high/low flag, and builds the segmenter from them.
 */
package lpx.ijp.plg.hyst_seg

import ij.IJ
import lpx.ijp.lib.LpxGenericDialog.Choice
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.WinList

object Ijp extends LpxPlugIn {
  private val bin2 = arg("bin2", Choice.empty)
  private val bin2isHi = arg("bin2isHi", false)

  override def config(argStr: String): Option[() => Any] = runWithGray { _ =>
    val curImp = IJ.getImage
    val winList = WinList getSameXyz curImp
    // The list of choices is refreshed from the open windows on each run.
    bin2.resetChoice(winList)

    input(bin2, bin2isHi, overwrite)

    new HystSeg(UtilImg imp2ist winList.getImp(bin2().idx), bin2isHi())
  }
}
