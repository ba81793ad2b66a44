/*
 * Builds a decision forest from command-line settings and an ARFF file, then prints each data
 * row's bin code vector from that forest as CSV on standard output. The third argument picks one
 * of two header and row layouts, which share the same row filter.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._

object DecForestBuildAndBinCode extends AppBase {
  def main(args: Array[String]) = {
    if (args.length != 3) usage(
        """<dfArg> <arff> <ft|csv>
%s""".format(DecForestCommon.argWithTitle))
    val outputFunc = getOutputFunc(args(2))
    // The same ARFF serves twice: it trains the forest and supplies the rows to encode.
    val (builder, bootstrap, numTrees, numSel, maxPop, arff, isSingleClass) = DecForestCommon.parseArgStrArff(args(0), args(1))
    outputFunc(builder.build(arff, bootstrap, numTrees, numSel, maxPop), arff, isSingleClass, new java.io.PrintWriter(System.out))
  }
  
  /**
   * Column titles are tree indexes, e.g. three trees give "0,1,2".
   */
  private def mkFldsTitleStr(forest:DecForest) = (0 until forest.numTrees).mkString(",")
  
  private def outputAsCartaFtCsv(forest:DecForest, arff:Arff, isSingleClass:Boolean, pw:java.io.PrintWriter) = {
    val numData = arff.dataSize
    val vectors = arff.valLines
    val lastIdx = arff.attrsSize - 1
    pw.println("#XYN,dummy1,dummy2,dummy3,dummy4,dummy5,%s,labelIdx,dummy8,dummy9,%s"
                  .format(numData, mkFldsTitleStr(forest)))
    for (i <- 0 until numData) {
      val vect = vectors(i)
      if (!isSingleClass || vect(lastIdx) == 0f) {  // in single-class mode only rows whose last value is 0
        // Fields are the row index, the label index truncated from the last value (2.0 gives 2),
        // then six zero placeholders.
        pw.print("%s,0,0,0,0,0,0,%s,0,0,".format(i, vect.last.toInt))
        pw.println(forest.getBinCodeVector(vect).mkString(","))
      }
    }
    pw.flush
  }
  private def outputAsSimpleCsv(forest:DecForest, arff:Arff, isSingleClass:Boolean, pw:java.io.PrintWriter) = {
    val numData = arff.dataSize
    val vectors = arff.valLines
    val labelAttr = arff.attrs.last
    val lastIdx = arff.attrsSize - 1
    pw.println("#id,labelId,label," + mkFldsTitleStr(forest))
    for (i <- 0 until numData) {
      val vect = vectors(i)
      if (!isSingleClass || vect(lastIdx) == 0f) {  // in single-class mode only rows whose last value is 0
        pw.print("%s,%s,%s,".format(i, vect.last.toInt, labelAttr.toFld(vect.last)))
        pw.println(forest.getBinCodeVector(vect).mkString(","))
      }
    }
    pw.flush
  }
  
  private def getOutputFunc(arg:String) = {
    // Matching is case-insensitive; any other name throws a MatchError.
    arg.toLowerCase match {
      case "ft"  => outputAsCartaFtCsv _ 
      case "csv" => outputAsSimpleCsv _
    }
  }
}
