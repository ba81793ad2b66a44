/*
 * Plugin entry that asks for mode, threshold count and options on a GRAY8 image, then returns the
 * matching processor. The modes are calculate and apply, calculate only, or apply thresholds taken
 * from another open 8-bit image.
 */
package lpx.ijp.plg.multi_threshold

import lpx.ijp.lib.LpxGenericDialog.Choice
import lpx.ijp.lib.{Img8, LpxPlugIn}
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.WinList

object Ijp extends LpxPlugIn {
	private val mode = arg("mtMode", Seq('calcAndThr, 'calc, 'thrFrom))
	private val numThr = arg("numThr", 3)

	private val sep1 = arg("-- calc* --")
	private val stkGlobal = arg("stkGlobal", false)

	private val sep2 = arg("-- thrFrom --")
	private val refImg = arg("refImg", Choice.empty)

	// ========================================
	override def config(argStr: String) = {
		runWithGray { imp =>
			// check
			assert(Img8.is(imp), "GRAY8 required")
			// init
			val wl = WinList.getType(Img8)
			// The choice list is refilled from the open 8-bit windows before the dialog, so
			// refImg's index points into wl.
			refImg.resetChoice(wl)

			// config
			input(mode, sep1, numThr, stkGlobal, sep2, refImg, sep0, overwrite)

			mode.getSym match {
				case Symbol("calcAndThr") =>
					new CalcAndThr(numThr(), stkGlobal())

				case Symbol("calc") =>
					new CalcWrapper(numThr(), stkGlobal())

				case Symbol("thrFrom") =>
					// The chosen image must be numThr pixels wide, which ThrFrom checks when it is
					// constructed.
					new ThrFrom(numThr(), UtilImg.imp2ist(wl.getImp(refImg().idx)))
			}
		}
	}
}
