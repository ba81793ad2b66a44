/*
 * Builds an ARFF from delimited text files and displays it. All files' lines are merged in order,
 * split into fields, and typed either as all numeric or as numeric plus a nominal class in the
 * last column.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._
import lpx.ijp.lib.UtilFile._
import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib.UtilVct._

import scala.collection.mutable.ArrayBuffer

object ArffFromCsvCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size < 3) usage("<separatorForSplit> <finalFieldIsNominal:t|f> <src csv...>")
    files2arff(args drop 2, args(0), chrToBool(args(1))) disp
  }

  private def files2arff(files: Array[String], splitter: String, finalFieldIsNominal: Boolean): Arff = {
    // Lines are trimmed, and blank lines and lines starting with '#' are dropped before any
    // counting.
    val lines = (for (f <- files) yield file2lines(f) map (_.trim) filter (l => l.nonEmpty && !l.startsWith("#"))).flatten
    // The splitter goes to String.split, so it is a regular expression. The first remaining line
    // fixes the field count that every other line must match.
    val numFlds = lines(0) split splitter length
    val strs: Array[Array[String]] = lines map {
      l => val flds: Array[String] = l split splitter; require(flds.length == numFlds, "numFlds mismatch: " + l); flds
    }
    val attrs = accArr {
      acc: ArrayBuffer[Attr] =>
        if (finalFieldIsNominal) {
          for (i <- 0 until numFlds - 1) acc += new AttrNumeric("attr" + i)
          // The class cases are the distinct last-field strings, in order of first appearance.
          acc += new AttrNominal("class", strs map (_.last) distinct)
        }
        else {
          // In the all-numeric form, attribute names are just column positions "0", "1", and so
          // on.
          for (i <- 0 until numFlds) acc += new AttrNumeric(i.toString)
        }
    }
    val valLines: Array[Array[Float]] = strs map {
      // Each field is converted by the attribute in the same column.
      flds => (attrs, flds).zipped.map((attr, s) => attr parseFld s)
    }
    // The relation name joins the source file names with "+".
    new Arff(files mkString "+", attrs, valLines)
  }
}
