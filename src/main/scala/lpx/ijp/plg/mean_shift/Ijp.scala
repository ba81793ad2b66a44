/*
 * Plug-in entry point: asks for the mean-shift mode, radius, fuse distance and peak trial count on
 * a grayscale image, then builds the matching slice or stack processor.
 */
package lpx.ijp.plg.mean_shift
import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  private val mode = arg("meanShiftMode", Seq('vectorIn2d,'scatter2d_cluster,'scatter2d_peak))
  private val radius = arg("radius", 10.0)
  private val fuse = arg("fuse (-1: not fuse)", 3.0)
  private val sep1 = arg("-- peak --")
  private val trials = arg("trials (-1: all)", -1)
  
  def config(argStr:String) = runWithGray{imp =>
    input(mode,radius,fuse,sep1,trials,sep0,overwrite)
    mode.getSym match {
      case 'vectorIn2d => new VectorIn2dProc(radius(),fuse())
      // Both scatter modes share one processor, and the matched symbol tells it whether to output
      // cluster labels or peaks.
      case sym @ ('scatter2d_cluster | 'scatter2d_peak) =>
        new Scatter2dProc(radius(),fuse(),trials(),sym)
    }
  }
}
