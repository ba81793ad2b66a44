/*
 * Reads five arguments, requires a GRAY8 image, minRadius below maxRadius and a positive step, and
 * then builds a Granulometry from them.
 */
package lpx.ijp.plg.granulometry

import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.Img8

object Ijp extends LpxPlugIn {
  private val minRadius	= arg("minRadius", 0.0)
  private val maxRadius	= arg("maxRadius", 10.0)
  private val step		= arg("step", 1.0)
  private val stkGlobal   = arg("stkGlobal", true)
  private val dispPlot   = arg("dispPlot", false)

  def config(argStr:String) = runWithRgb {imp =>
    assert(Img8.is(imp), "GRAY8 required")
    input(minRadius, maxRadius, step, stkGlobal, dispPlot)
    assert(minRadius() < maxRadius(), "minRadius < maxRadius")
    assert(step() > 0, "step > 0.0")

    // The arguments are stored as doubles and narrowed to Float here.
    new Granulometry(minRadius().toFloat, maxRadius().toFloat, step().toFloat, stkGlobal(), dispPlot())
  }
}
