/*
 * Plugin entry that, for a grayscale image, asks the user for the four noise-measurement settings
 * plus overwrite and builds a Measure from them.
 */
package lpx.ijp.plg.estimate_noise

import ij.ImagePlus
import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  private val preSubtAvgT = arg("preSubtAvgT", true)
  private val sqSize = arg("sqSize", 64)
  private val step = arg("step", 16)
  private val addPad = arg("addPad", false)

  override def config(argStr: String) = {
    runWithGray {
      (imp: ImagePlus) =>
        input(Seq(preSubtAvgT, sqSize, step, addPad, overwrite))
        // Padding places results one pixel apart, so it requires step 1.
        assert(!addPad() || step() == 1, "addPad is valid only step == 1")
        new Measure(preSubtAvgT(), sqSize(), step(), addPad())
    }
  }
}
