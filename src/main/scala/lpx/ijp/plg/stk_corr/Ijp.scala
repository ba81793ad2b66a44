package lpx.ijp.plg.stk_corr

import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.registration.similarities.Common
import ij.ImagePlus

/**
 * ==stk_corr==
 * This module computes some sort of correlation within a stack, and plot the correlation against StackIndex.
 * '''Input''' is a stack with more than one slice.
 * '''Output''' is a one-line image, where each pixel::i is a similarity value computed by the selected mode.
 *
 * ===Mode===
 * Users can specify '''Modes''' to calculate the output. Modes are combination of [[Modes.Base]] and [[lpx.ijp.lib.registration.similarities.Similarity]].
 *  - [[Modes.DeltaT]] computes ''similarity'' between '''every''' pair of frames with frame-distance == &Delta;t, and average the similarity.<br />
 *  - [[Modes.From0]] computes ''similarity'' between first frame and every other frame.
 *  - [[Modes.Neighbor]] computes ''similarity'' between neighboring frames.
 *
 * ===Pre-subtract average image===
 * Optionally, the temporal average is subtracted from every frame before computing similarity.
 */
object Ijp extends LpxPlugIn {
  private val similarity = arg("similarity", Common.syms)
  private val corrMode = arg("corrMode", Seq('deltaT, 'from0, 'neighbor))
  private val preSubtAvg = arg("preSubtAvg", true)

  def config(argStr: String) = runWithGray {
    imp: ImagePlus =>
      // The stack modes need at least two frames, and Neighbor would return an empty result from a
      // single slice.
      assert(imp.getStackSize > 1, "stack required")

      // The options are read only after input(...), so the values chosen there decide sim, mode
      // and preSubtAvg.
      input(corrMode, similarity, preSubtAvg)

      val sim = Common fromSym similarity.getSym
      // These cases mirror the symbols declared for corrMode; adding a symbol there without a case
      // here raises a MatchError.
      val mode = corrMode.getSym match {
        case 'deltaT => new Modes.DeltaT(sim)
        case 'from0 => new Modes.From0(sim)
        case 'neighbor => new Modes.Neighbor(sim)
      }

      new StkCorr(mode, preSubtAvg())
  }
}
