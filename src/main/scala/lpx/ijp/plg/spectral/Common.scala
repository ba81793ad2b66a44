/*
 * Moves Colt matrices into plain arrays and text. matToVcts copies each matrix row into its own
 * Float array, and the string forms write values space-separated with a trailing space, one matrix
 * row per line.
 */
package lpx.ijp.plg.spectral

import cern.colt.matrix.{DoubleMatrix1D, DoubleMatrix2D}
import lpx.ijp.lib.Util

object Common {
  def matToVcts(m: DoubleMatrix2D) = {
    val vcts = Array.ofDim[Float](m.rows, m.columns)
    for ((vct, y) <- vcts.zipWithIndex)
      for (x <- 0 until vct.size)
        vct(x) = m.get(y, x).toFloat
    vcts
  }

  def matToStr(m: DoubleMatrix2D) = {
    Util.withStrBuilder(sb => {
      for (y <- 0 until m.rows) {
        for (x <- 0 until m.columns) {
          sb.append(m.get(y, x) + " ")
        }
        sb.append("\n")
      }
    })
  }

  def vectToStr(v: DoubleMatrix1D) = {
    Util.withStrBuilder(sb => {
      for (y <- 0 until v.size) {
        sb.append(v.get(y) + " ")
      }
    })
  }
}
