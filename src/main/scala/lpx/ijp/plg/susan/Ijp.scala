/*
 * Asks for the mode and its parameters on an 8-bit gray or RGB image, then builds the matching
 * processor. A gRatio that is not positive, including the default -1, is replaced by the mode's
 * default: 1.0 for raw, 0.75 for edge and 0.5 for corner.
 */
package lpx.ijp.plg.susan

import lpx.ijp.lib._

object Ijp extends LpxPlugIn {
	private val mode = arg("susanMode", Seq('raw, 'edge, 'corner, 'denoise))
	private val thr = arg("thr", 20)
	private val sep1 = arg("-- raw, edge, corner --")
	private val speed = arg("speed", true)
	private val gRatio = arg("gRatio (raw: 1.0, edge: 0.75, corner: 0.5)", -1d)
	private val sep2 = arg("-- denoise --")
	private val dist = arg("dist (for denoise mode; <=15.0)", 4d)
	private val iter = arg("iter", 1)

	override def config(argStr: String) = runWithGray { imp =>
		assert(
			Img8.is(imp) || ImgC.is(imp),
			"GRAY8 or RGB required"
		)

		input(mode, thr, sep1, speed, gRatio, sep2, dist, iter, sep0, overwrite)

		val sym = mode.getSym
		val useGRatio = if (gRatio() > 0d) gRatio() else
			(sym match {
				case 'raw		=> 1d
				case 'edge		=> 0.75
				case 'corner	=> 0.5
				// Denoise gets 0 here, but it never uses gRatio.
				case _			=> 0d
			})
		sym match {
			case 'raw		=> new Raw(speed(), thr(), useGRatio)
			case 'edge		=> new Edge(speed(), thr(), useGRatio)
			case 'corner	=> new Corner(speed(), thr(), useGRatio)
			case 'denoise	=> Denoise(thr(), dist(), iter())
		}
	}
}
