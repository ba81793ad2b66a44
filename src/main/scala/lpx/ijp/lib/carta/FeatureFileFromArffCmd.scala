/*
 * Converts an ARFF file into the feature CSV layout and writes it to standard output: one header
 * line carrying the data count, then one row per instance.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.supl.Arff
import java.io.PrintWriter
import lpx.ijp.lib.Util

object FeatureFileFromArffCmd extends Util.AppBase {
  override def main(args: Array[String]) {
    if (args.size != 1) {
      usage("<arff file>")
    }

    writeFtCsv(Arff.loadFile(args(0)), new PrintWriter(System.out))
  }

  private def writeFtCsv(arff: Arff, pw: PrintWriter) {
    val numData = arff.dataSize
    val vectors = arff.valLines

    pw.println("#XYN,dummy,dummy,dummy,dummy,dummy,%s,lib.supl.ConvToCartaFtCsv".format(
      numData))

    for (i <- Range(0, numData)) {
      val vect = vectors(i)
      // Each row has the index as id, the last ARFF value truncated to Int in the annotation
      // column and zeros in the other fixed columns, followed by the remaining values as the
      // vector.
      pw.print("%s,0,0,0,0,0,0,%s,0,0,".format(i, vect.last.toInt))
      pw.println(vect.take(vect.size - 1).mkString(","))
    }

    pw.flush
  }
}
