/*
 * Adds a plugin that asks for five numeric snake parameters and runs the snake evolution on the
 * current image. The image's two stack slices serve as the x and y external force fields, and the
 * work is handed to `proc` as a deferred action labelled "snake".
 */
package lpx.ijp.plg.snake

import ij.IJ
import ij.ImagePlus
import ij.ImageStack

import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  private val alpha = arg("elasticity", 0.5)
  private val beta = arg("rigidity", 0.0)
  private val kappa = arg("externalForceWeight", 1.0)
  private val res = arg("resolution (path-to-path length)", 1.5)
  private val maxDiff = arg("maximumDistanceOfStep", 1.0)

  def config(argStr: String) = {
    val imp = IJ.getImage
    val ist = imp.getStack
    input(alpha, beta, kappa, res, maxDiff)
    val alphaF = alpha().toFloat
    val betaF = beta().toFloat
    val kappaF = kappa().toFloat
    // The first slice is read as the x force and the second as the y force, so a stack of any
    // other size is rejected.
    assert(ist.getSize == 2, "External force image must have 2 slices.")
    Some(() => proc(imp, None, Some((ist: ImageStack) => {
      Snake.proc(imp, maxDiff().toFloat, res().toFloat,
        alphaF, betaF, kappaF, ist.getProcessor(1), ist.getProcessor(2))
    }), "snake"))
  }
}
