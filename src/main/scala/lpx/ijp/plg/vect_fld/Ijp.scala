/*
 * Plug-in that asks for grid step and scale, then draws the gray image's vector field with
 * VectFld.
 */
package lpx.ijp.plg.vect_fld

import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  private val step = arg("step (grid spacing)", 4)
  private val scale = arg("scale (line length per vector length)", 1.0)

  def config(argStr: String) = runWithGray { imp =>
    input(step, scale)
    new VectFld(step(), scale())
  }
}
