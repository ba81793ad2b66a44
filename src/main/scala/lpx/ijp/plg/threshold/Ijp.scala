/*
 * Plug-in that asks for a threshold method, then thresholds each slice of a gray image with
 * Common.getThresholded and names the result after the chosen symbol.
 */
package lpx.ijp.plg.threshold

import ij.process.ImageProcessor
import lpx.ijp.lib.{LpxPlugIn, ProcConv}

/** Automatic thresholds of 8-bit images: the methods of Common.calcThr. */
object Ijp extends LpxPlugIn {
  private val thrMethod = arg("thrMethod", Common.calcThrSymbols)

  def config(argStr: String) = runWithGray { imp =>
    input(thrMethod, sep0, overwrite)
    val sym = thrMethod.getSym
    new ProcConv {
      def titlePostfix = mkTitle("thr", sym)
      def procSli(ip: ImageProcessor) = Common.getThresholded(sym, ip)
    }
  }
}
