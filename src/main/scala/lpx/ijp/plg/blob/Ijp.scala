/*
 * Asks for a blob mode and connectivity on a gray image, then returns the matching processor:
 * extract modes get connect8, and fill modes mix one drawing trait into Fill.
 */
package lpx.ijp.plg.blob
import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  private val mode = arg("blobMode", Seq(
    'extractFromBi, 'extractFromCurRoi, 'extractFromRoiMgr,
    'shiftTo0,
    'fillBlobToSli,
    'fillOverwrite, 'fillNest, 'fillStep))
  private val sep1 = arg("-- extract* --")
  /**
   * Defaults to 8-connectivity and is read only by the extract modes.
   */
  private val connect8 = arg("connect8", true)

  private val sep2 = arg("-----")

  override def config(argStr: String) = runWithGray { imp =>
    input(mode, sep1, connect8, sep2, overwrite)

    mode.getSym match {
      case 'extractFromBi => new ExtractFromBi(connect8())
      case 'extractFromCurRoi => new ExtractFromRoi('curSli, imp, connect8())
      case 'extractFromRoiMgr => new ExtractFromRoi('mgrAll, imp, connect8())

      case 'shiftTo0 => ShiftTo0

      case 'fillBlobToSli => FillBlobToSli

      case 'fillOverwrite => new Fill with Overwrite
      case 'fillNest => new Fill with Nest
      case 'fillStep => new Fill with Step
    }
  }
}
