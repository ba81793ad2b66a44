/*
 * Plugin entry point: reads the mode and its parameters, then, inside runWithGray, builds the
 * processor that belongs to the chosen mode symbol.
 */
package lpx.ijp.plg.surf_like

import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilRoi

object Ijp extends LpxPlugIn {

  override def config(argStr: String) = runWithGray { imp =>
    input(mode, sep1, pts, sep2, factor, sep3, winSize, sep0, overwrite)

    // The choices in mode match these cases one for one; any other symbol would end in a
    // MatchError.
    mode.getSym match {
      case 'detectWiAngle => new Detect(assignAngle = true)
      case 'detectWoAngle => new Detect(assignAngle = false)
      case 'filterPts => new FilterPts(pts())
      case 'drawWiAngle => new Draw(factor(), drawAngle = true)
      case 'drawWoAngle => new Draw(factor(), drawAngle = false)
      case 'toRoiMgr => new ToRoiMgr(factor())
      case 'delLargeWin => new DelLargeWin(winSize())
      case 'angleFromRoi => new AngleFromRoi(UtilRoi.getRect(imp))
      case 'assignAngle => AssignAngle
      case 'respRaw => RespRaw
    }
  }

  private val mode = arg("surfLikeMode", Seq('detectWiAngle, 'detectWoAngle, 'filterPts, 'drawWiAngle,
    'drawWoAngle, 'toRoiMgr, 'delLargeWin, 'angleFromRoi, 'assignAngle, 'respRaw))
  private val sep1 = arg("-- filterPts --")
  private val pts = arg("filterPts", 100)
  private val sep2 = arg("-- draw*/toRoiMgr --")
  /**
   * The default 0.33333 makes a drawn circle or ROI a third of the window size across.
   */
  private val factor = arg("drawFactor(s:0.133, angle:1.6, ft:2.67)", 0.33333)
  private val sep3 = arg("-- delLargeWin --")
  private val winSize = arg("winSize", 500)

}
