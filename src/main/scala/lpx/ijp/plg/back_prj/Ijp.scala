/*
 * Reads the step argument, default 1.0, and builds a BackPrj with it.
 */
package lpx.ijp.plg.back_prj

import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {

  private val step = arg("step", 1.0)

  override def config(argStr: String) = runWithGray { _ ⇒
    input(step, overwrite)
    new BackPrj(step())
  }
}
