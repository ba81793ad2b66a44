package lpx.ijp.plg.line_extract

import ij.process.ImageProcessor
import lpx.ijp.lib.{Img8, LpxPlugIn, ProcBase, ProcConv, ProcSeqArr}
import lpx.ijp.plg.bilevel_thin.BilevelThinWuTsai92
import lpx.ijp.plg.filter2d.{EnchanceLine, Ridge}
import lpx.ijp.plg.line_shaver.LineShaverShave
import lpx.ijp.plg.threshold.Common

/**
 * Bright lines to a 1-pixel-wide bilevel image: optional line enhancement, ridges, automatic
 * threshold, thinning, then hairs up to shaveLength are shaved off.
 */
object Ijp extends LpxPlugIn {
  private val enhance = arg("enhance", false)
  private val thrMethod = arg("thrMethod", Common.calcThrSymbols)
  private val shaveLength = arg("shaveLength", 5)

  override def config(argStr: String) = runWithGray { imp =>
    input(enhance, thrMethod, shaveLength, sep0, overwrite)
    val sym = thrMethod.getSym
    val thr = new ProcConv {
      def titlePostfix = mkTitle("thr", sym)
      def procSli(ip: ImageProcessor) = Common.getThresholded(sym, Img8.asType(ip, true))
    }
    val procs = Array[ProcBase](Ridge, thr, new BilevelThinWuTsai92(false, true, false, false),
      new LineShaverShave(shaveLength()))
    new ProcSeqArr(if (enhance()) EnchanceLine +: procs else procs)
  }
}
