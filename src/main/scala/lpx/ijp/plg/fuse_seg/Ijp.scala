/*
 * Plugin entry: declares the dialog arguments, offers open images of the same dimensions as
 * choices for the original image, and builds a FuseSegProc from the user's input.
 */
package lpx.ijp.plg.fuse_seg

import lpx.ijp.lib.LpxGenericDialog.Choice
import lpx.ijp.lib._

object Ijp extends LpxPlugIn {
  private val distance = arg("distance", Seq('borderIntensityMean, 'borderIntensityMedian, 'borderIntensitySum, 'regionHistBhattacharyya))
  private val orgImg = arg("orgImg", Choice.empty)
  /**
   * The default -1 means snapshots start at the initial region count.
   */
  private val start = arg("start", -1)
  private val stop = arg("stop", 2)
  private val step = arg("step", 1.0)
  private val stkLimit = arg("stkLimit", 1000)

  override def config(argStr: String) = runWithGray { imp =>
    val winList = WinList.getSameXyz(imp)
    orgImg.resetChoice(winList)
    input(distance, orgImg, start, stop, step, stkLimit, sep0, overwrite)
    new FuseSegProc(
      distance.getSym,
      UtilImg.imp2ist(winList.getImp(orgImg().idx)),
      start(),
      stop(),
      step(),
      stkLimit())
  }
}
