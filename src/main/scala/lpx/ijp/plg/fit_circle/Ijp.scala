/*
 * ImageJ plugin entry that asks for a mode and its parameters and builds the matching processor.
 * extract writes a new circle file from the image. mask filters a loaded file through a mask stack
 * and saves the result. draw only renders a loaded file.
 */
package lpx.ijp.plg.fit_circle

import scala.Array.canBuildFrom

import lpx.ijp.lib.LpxGenericDialog
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilFile

object Ijp extends LpxPlugIn {
	import LpxGenericDialog._

	private val mode		= arg("fcMode", 'extract_, 'mask_, 'draw_)

	private val sep1		= arg("-- extract --")
	private val radiusMin		= arg("radiusMin", 0)
	/**
	 * With -1, ExtractCircle uses the larger image side as the upper radius.
	 */
	private val radiusMax		= arg("radiusMax", -1)
	private val radiusBin		= arg("radiusBin", 1)
	private val nRefPixsMin		= arg("nRefPixsMin", 3)

	private val sep2		= arg("-- extract/mask/draw --")
	/**
	 * All three modes share these choices, and they must match the symbols CenterInfo accepts.
	 */
	private val drawTgt		= arg("target", 'center, 'circle, 'refPixs)
	private val drawVal		= arg("value", 'radius, 'nRefPixs, 'avgIntRefPixs, 'sumIntRefPixs)
	private val drawNormalize	= arg("normalize", 'none, 'radius, 'nRefPixs)

        def config(argStr: String) = runWithGray { imp =>
		input(List(
			mode,
			sep1, radiusMin, radiusMax, radiusBin, nRefPixsMin,
			sep2, drawTgt, drawVal, drawNormalize,
			sep0, overwrite))

		// File dialogs open only after the mode is known, so each mode asks for just the files it
		// uses.
		mode.getSym match {
		case 'extract_	=> new ExtractCircle(
					radiusMin(), radiusMax(), radiusBin(), nRefPixsMin(),
					drawTgt.getSym, drawVal.getSym, drawNormalize.getSym,
					UtilFile.selectByDialog("save circles as...", "w"))
		case 'mask_	=> new Mask(
					drawTgt.getSym, drawVal.getSym, drawNormalize.getSym,
					UtilFile.selectByDialog("load circles from...", "r"),
					UtilFile.selectByDialog("save circles as...", "w"))
		case 'draw_	=> new Draw(
					drawTgt.getSym, drawVal.getSym, drawNormalize.getSym,
					UtilFile.selectByDialog("load circles from...", "r"))
		}
	}
}
