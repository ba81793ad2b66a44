/*
 * Opens one plot per processed slice, overlaying the intensity profiles of the selected rows on a
 * shared axis of column indices.
 */
package lpx.ijp.plg.filter1d

import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg

/**
 * Plots the intensity profiles of the rows from `from` to `to`
 * (negative values count from the last row)
 */
final class Plot(from: Int, to: Int, axis: Symbol) extends ProcNotShow {
  def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn) {
    AxisSwapper.procStk(ist, axis){ ip: ImageProcessor =>
      val (w, h) = UtilImg.dim(ip)
      // Negative bounds count back from the end: with h = 10, from = -3 and to = -1 select rows 7
      // to 9.
      val start = if (from < 0) h + from else from
      val stop = if (to < 0) h + to else to
      require(start <= stop, "from > to")
      val profs = (start to stop).map { ly =>
        val arr = Array.ofDim[Double](w)
        for (x <- 0 until w) arr(x) = ip.getf(x, ly)
        arr
      }
      // xs is 0, 1, ..., w - 1 as doubles, one per column.
      val xs = (0d until profs(0).size.toDouble by 1d).toArray
      val plot = UtilIj.plot2d(
        "intensity profile", "coor", "intensity", xs, profs(0), 2)
      profs.drop(1).foreach(p => plot.addPoints(xs, p, 2))
      plot.show
      // The slice is returned unchanged, so the plot is the only output.
      ip
    }
  }
}
