/*
 * Runs an ImageJ plug-in that reads window width, step, radii and statistic from a dialog, checks
 * them, and returns a job running FiberSics.procStk on the current image under a title built from
 * those settings.
 */
package lpx.ijp.plg.fiber_sics

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.LpxGenericDialogInput
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.color.ExpandColorCh
import ij.IJ

object Ijp extends LpxGenericDialogInput with AppBase with LpxPlugIn {
  private val width = arg("width", 32)
  private val step = arg("step", 4)
  private val radiusIn = arg("radiusIn", 8)
  private val radiusOut = arg("radiusOut", 10)
  private val statistic = arg("statistic", FiberSics.statisticSyms)
  def config(argStr: String) = {
    val imp = IJ.getImage
    input(width, step, radiusIn, radiusOut, statistic)
    // radiusOut must stay below width/2 so the scanned ring fits inside each cropped window.
    assert(width() / 2 > radiusOut(), "radiusOut over")
    assert(radiusIn() <= radiusOut(), "radiusIn > radiusOut")
    val title = "fs%s/%s/%s/%s/%s".format(
      width(), step(), radiusIn(), radiusOut(), statistic.getSym.toString drop 1)
    Some(() => proc(imp, Some(ExpandColorCh.withExpand(_) {
      FiberSics.procStk(_, width(), step(), radiusIn(), radiusOut(), statistic.getSym)
    }), None, title))
  }
}
