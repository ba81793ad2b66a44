/*
 * Builds output stacks by calling an effect with an argument that advances through a step rule
 * after each call, labelling every slice with the argument used.
 */
package lpx.ijp.plg.range_effect

import lpx.ijp.lib.ImgA
import lpx.ijp.lib.UtilImg
import ij.ImageStack
import ij.process.ImageProcessor

object RangeEffect {
  /**
   * Returns numDsts slices: start 1, add 1 and numDsts 3 give args 1, 2, 3, and numDsts 0 gives an
   * empty stack.
   */
  def procSli(ipSrc: ImageProcessor, effect: Effects.Effect,
              numDsts: Int, stepper: (Double=>Double),
              startArg: Double, recursive: Boolean): ImageStack = {
    ImgA.mkEmptyIstRet(ipSrc){ istDst =>
      0 until numDsts match { case rng => {
        var arg = startArg
        var ipTarget = ipSrc
        for (z <- rng) {
          val ipEffected = effect.proc(ipTarget, arg)
          istDst.addSlice(arg.toString, ipEffected)
          // Recursive mode feeds each result into the next call, so effects compound; otherwise
          // every call starts from ipSrc.
          if (recursive) ipTarget = ipEffected
          // The step runs after the slice is added, so the first slice always uses startArg
          // unchanged.
          arg = stepper(arg)
        }
      }}
    }
  }

  /**
   * Gives one output per input slice, with the n-th slice, counting from 0, using startArg stepped
   * n times.
   */
  def procStk(istSrc: ImageStack, effect: Effects.Effect,
              stepper: (Double=>Double), startArg: Double)
              : ImageStack = {
    ImgA.mkEmptyIstRet(istSrc){ istDst =>
      UtilImg.ist2ips(istSrc) match { case ipsSrc => {
        var arg = startArg
        for (ip <- ipsSrc) {
          istDst.addSlice(arg.toString, effect.proc(ip, arg))
          arg = stepper(arg)
        }
      }}
    }
  }
}
