/*
 * Command-line entry point that opens an image, reads nine positional arguments, builds a stack
 * processor through Ijp.mkProcBase and saves the result as OUT.tif in the working directory. Any
 * other argument count calls usage with the summary of the accepted values.
 */
package lpx.ijp.plg.descriptor

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg

object Cmd extends Util.AppBase {
  def main(args: Array[String]): Unit = {
    if (args.length != 9)
      usage("""<imgFile> <descrMode: sampler> <sampleMode: delta> <delta: 5.0> <numPts: 10> <optimize: T|f> <draw: dot> <lowPassM: -0.5> <ratio: 2.0>
descrMode: sampler GDescriptor scale
sampleMode: delta numPts
draw: dot line dotAndLine fill none
""")
    
    // Each argument falls back to the default shown in the usage text, so a value that cannot be
    // parsed still gives a run.
    val istSrc = UtilImg.openAsIstOrRaise(args(0))
    
    val descrMode = Util.toSymbolWithDefault(args(1), 'sampler)
    val sampleMode = Util.toSymbolWithDefault(args(2), 'delta)
    val delta = Util.toDoubleWithDefault(args(3), 5.0)
    val numPts = Util.toIntWithDefault(args(4), 10)
    val optimize = Util.toBooleanWithDefault(args(5), true)
    val draw = Util.toSymbolWithDefault(args(6), 'dot)
    val lowPassM = Util.toDoubleWithDefault(args(7), -0.5)
    val ratio = Util.toDoubleWithDefault(args(8), 2.0)
    
    // resultWinDisp keeps its default of false, so no result window is opened on this path.
    val istDst = Ijp.mkProcBase(
      descrMode, sampleMode,
      delta, numPts, optimize, draw,
      lowPassM,
      ratio
    ).procStk(istSrc)
    
    UtilImg.saveAs(istDst, "OUT.tif")
  }
}
