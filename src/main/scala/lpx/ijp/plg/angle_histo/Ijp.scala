/*
 * Plugin entry that declares the parameters with defaults and asks for them through input.
 */
package lpx.ijp.plg.angle_histo

import ij.ImagePlus
import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  private val binWidth = arg("binWidth", 1.0)
  private val step = arg("step", 1)
  private val radius = arg("radius", 12)
  private val preGauss = arg("preGauss", 1.0)
  private val postMedian = arg("postMedian", 3)
  private val skip0Neg = arg("skip0Neg", false)

  override def config(argStr: String) = runWithGray { imp: ImagePlus =>
    input(Seq(binWidth, step, radius, preGauss, postMedian, skip0Neg, overwrite))
    // Each arg is read only after input, so the values entered there are the ones passed.
    new AngleHisto(binWidth(), step(), radius(), preGauss(), postMedian(), skip0Neg())
  }
}
