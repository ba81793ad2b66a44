/*
 * Builds an ARFF from sparse rows and displays it. Each row lists "index:value" or bare "index"
 * entries and ends with a label field. Rows become dense float vectors whose width comes from the
 * largest index seen, plus one final column for the label.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._
import lpx.ijp.lib.UtilFile._
import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib.UtilVct._

import scala.collection.mutable.ArrayBuffer

object ArffFromSparseMatrixFileCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size < 3) usage("<separatorForSplit> <finalFieldIsNominal:t|f> <src csv...>")
    files2arff(args drop 2, args(0), chrToBool(args(1))) disp
  }

  private def files2arff(files: Array[String], splitter: String, finalFieldIsNominal: Boolean): Arff = {
    val lines = (for (f <- files) yield file2lines(f) map (_.trim) filter (l => l.nonEmpty && !l.startsWith("#"))).flatten
    val strs: Array[Array[String]] = lines map (_ split splitter)
    // The width is taken from each row's second-to-last field, so it relies on indices being in
    // ascending order within a row. For example, rows ending "3:0.5 7:1.2 a" and "2 5:1 b" give
    // 7+1 = 8.
    val maxDim = strs.map(flds => flds(flds.length - 2).split(":")(0).toInt).max + 1
    val attrs = accArr {
      acc: ArrayBuffer[Attr] =>
        if (finalFieldIsNominal) {
          for (i <- 0 until maxDim) acc += new AttrNumeric("attr" + i)
          acc += new AttrNominal("class", strs map (_.last) distinct)
        }
        else {
          // The numeric form makes maxDim+1 attributes, so the label column is numeric too.
          for (i <- 0 until maxDim  + 1) acc += new AttrNumeric(i.toString)
        }
    }
    val valLines: Array[Array[Float]] = strs map {
      flds =>
        // Unlisted indices stay 0.
        val valLine = Array.ofDim[Float](maxDim + 1)
        flds take flds.length - 1 foreach {
          s =>
            if (s contains ":") {
              // The limit 2 keeps any later colons inside the value text.
              val a = s.split(":", 2)
              valLine(a(0).toInt) = a(1).toFloat
            } else {
              // A bare index counts as presence and is set to 1.0.
              valLine(s.toInt) = 1.0f
            }
        }
        // The label is parsed by the last attribute, whether nominal or numeric.
        valLine(maxDim) = attrs.last.parseFld(flds.last)
        valLine
    }
    new Arff(files mkString "+", attrs, valLines)
  }
}
