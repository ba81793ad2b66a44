/*
 * Plug-in entry point that asks for the angle count, minimum length and debug flag, then runs
 * LineByRotWs on grayscale images.
 */
package lpx.ijp.plg.line_by_rot_ws

import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  private val numAngles = arg("numAngles", 36)
  private val minLen = arg("minLen", 20.0)
  private val debug = arg("debug", false)

  override def config(argStr: String) = runWithGray { imp =>
    input(Seq(numAngles, minLen, debug, overwrite))

    new LineByRotWs(numAngles(), minLen().toFloat, debug())
  }
}
