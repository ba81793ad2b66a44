/*
 * ImageJ plug-in front end. It declares the dialog arguments with their defaults and choice lists,
 * and mkProcBase turns the chosen values into a processor. The sampler is always built first and
 * then returned alone, wrapped by GDescriptorExtractor or wrapped by Scaler. config shows the
 * dialog on a grayscale image and turns on result windows.
 */
package lpx.ijp.plg.descriptor

import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcBase
import ij.ImagePlus

object Ijp extends LpxPlugIn {
  private val mode = arg("descrMode", Seq('sampler, 'GDescriptor, 'scale))
  
  // Sampler.
  private val sampleMode = arg("sampleMode", Seq('delta, 'numPts))
  private val delta = arg("delta", 5.0)
  private val numPts = arg("numPts", 10)
  private val optimize = arg("optimize", true)
  private val draw = arg("draw", Seq('dot, 'line, 'dotAndLine, 'fill, 'none))
  
  //Descriptor / Scale.
  private val sep1 = arg("-- *Descriptor/scale --")
  private val lowPassM = arg("lowPassM", -0.5)
  
  // Scale.
  private val sep2 = arg("-- scale --")
  private val ratio = arg("ratio", 2.0)
  
  def mkProcBase(
    mode: Symbol, sampleMode: Symbol, delta: Double, numPts: Int, optimize: Boolean, draw: Symbol,
    lowPassM: Double,
    ratio: Double,
    resultWinDisp: Boolean = false
  ): ProcBase = {
    // Only 'delta and 'numPts are matched, so any other symbol throws a MatchError, as an unknown
    // mode does below.
    val base = sampleMode match {
      case 'delta =>
        new SamplerByDelta(
          delta, optimize, draw, resultWinDisp
        )
      case 'numPts =>
        new SamplerByNumPts(
          numPts, optimize, draw, resultWinDisp
        )
    }
    
    mode match {
      case 'sampler => base
      case 'GDescriptor => new GDescriptorExtractor(base, draw, lowPassM, resultWinDisp)
      // Scaler takes no resultWinDisp, so no result window appears in scale mode.
      case 'scale => new Scaler(base, draw, lowPassM, ratio)
    }
  }

  override def config(argStr: String) = runWithGray{(imp: ImagePlus) => {
    input(
      mode, sampleMode, delta, numPts, optimize, draw, sep1, lowPassM, sep2, ratio, sep0, overwrite
    )
    // Passing true as resultWinDisp makes runs started from the plug-in show result tables.
    mkProcBase(
      mode.getSym, sampleMode.getSym, delta(), numPts(), optimize(), draw.getSym,
      lowPassM(),
      ratio(), true
    )
  }}
}
