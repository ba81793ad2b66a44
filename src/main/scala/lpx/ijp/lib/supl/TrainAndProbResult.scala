/*
 * Holds per-row class probabilities and renders them as text, one row per line, with values joined
 * by a separator picked from a format name.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.withStrBuilder

final class TrainAndProbResult (arff:Arff, val probs:Array[Array[Float]]) {
  val nSample = probs.size

  /**
   * The format name is matched case-insensitively, so "CSV" gives commas; "-" and any unknown name
   * both fall back to single spaces.
   */
  def summaryStr(fmt:String) = fmt.toLowerCase() match {
      case "csv" => summaryStrCols(",")
      case "tsv" => summaryStrCols("\t")
      case "-"   => summaryStrCols(" ")
      case _     => summaryStrCols(" ")
  }

  private def summaryStrCols(sep:String) = withStrBuilder { sb =>
      for (i <- 0 until probs.size) {
        sb.append(probs(i).mkString(sep) + "\n")
      }
    }
}
