/*
 * Plug-in entry that reads the mode, the level (default -1, which makes Common use the deepest
 * possible level) and laplA. It hands the two decomposition modes to Decomp and every other mode
 * to Pyramid.
 */
package lpx.ijp.plg.pyramid

import lpx.ijp.lib._

object Ijp extends LpxPlugIn {
  private val mode  = arg("pyrMode", Seq('halfDecomp, 'halfOverlay, 'halfOverlayPoint, 'laplDecomp, 'laplOverlay, 'laplOverlayNonZoom, 'laplReconst))
  private val lv    = arg("lv", -1)
  private val laplA = arg("laplA(0.3-0.6)", 0.4)

  override def config(argStr: String): Option[() => Any] = {
    runWithGray { imp =>
      input(mode, lv, laplA, overwrite)
      mode.getSym match {
        case 'halfDecomp | 'laplDecomp =>
          new Decomp(mode.getSym, lv(), laplA())
        case _ =>
          new Pyramid(mode.getSym, lv())
      }
    }
  }
}
