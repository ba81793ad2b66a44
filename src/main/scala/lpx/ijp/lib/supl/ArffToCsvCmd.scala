/*
 * Writes one text file per case of a nominal attribute, each holding only the samples with that
 * case. Values are separator-joined, and the grouping column is optionally left out.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.UtilFile.withWriter
import lpx.ijp.lib.Util.chrToBool
import lpx.ijp.lib.Util.toIntWithDefault
import lpx.ijp.lib.supl.Arff.Implicits._

object ArffToCsvCmd extends AppBase {

  override def main(args: Array[String]): Unit = {
    if (args.size != 5) usage("<arff file> <separator> <containGrp?> <dstBaseName> <grpIdx:->")
    val arff = Arff loadFile args(0)
    val separator = args(1)
    val containGrp = chrToBool(args(2))
    val dstBaseName = args(3)
    // A non-number such as "-" falls back to -1, which selects the last attribute.
    val idx = toIntWithDefault(args(4), -1)
    writeTsvFiles(arff, separator, containGrp, dstBaseName, idx)
  }

  private def writeTsvFiles(arff: Arff, separator: String, containGrp: Boolean, dstBaseName: String, attrIdxGiven: Int): Unit = {
    // Negative indices count from the end; with 10 attributes, -1 gives 9 and -2 gives 8.
    val attrIdxForSplit = if (attrIdxGiven >= 0) attrIdxGiven else arff.attrsSize + attrIdxGiven

    def writeCase(caseName: String, idx: Int, caseValue: Float): Unit =
      // Output files are named dstBaseName followed by "." and the case position, for example
      // out.0 and out.1.
      withWriter("%s.%s" format(dstBaseName, idx), false) {
        writer =>
          writer println ("# " + caseName)
          arff.valLines.foreach {
            vl =>
              // Rows are matched by exact float equality against the value parseFld gives for the
              // case name.
              if (vl(attrIdxForSplit) == caseValue) {
                // The separator follows every value, including the last one on the line.
                for (j <- 0 until arff.attrsSize) if (containGrp || j != attrIdxForSplit) writer print (vl(j) + separator)
                writer println ()
              }
          }
      }
    // Splitting by a numeric attribute is rejected, because there are no cases to enumerate.
    arff.attrs(attrIdxForSplit) match {
      case numeric: AttrNumeric => throw new IllegalArgumentException("attr %s is not nominal" format numeric.n)
      case nominal: AttrNominal => nominal.cases.zipWithIndex.foreach {
        case (s, i) => writeCase(s, i, nominal.parseFld(s))
      }
    }
  }
}
