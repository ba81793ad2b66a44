/*
 * Fits a line to points from a file with LMedS and prints its slope and intercept.
 */
package lpx.ijp.lib

object LMedSLinearFuncCmd extends Util.AppBase {
  override def main(args:Array[String]) :Unit = {
    if (args.length != 3)  usage("<iteration> <dataInSrcFile:y|xy> <srcFile>")
    val iteration = args(0).toInt
    val vectors = 
        // Any mode other than y or xy throws a MatchError.
        args(1) match {
        // In y mode each line is a y value and its zero-based line index serves as x.
        case "y"  => UtilFile.file2lines(args(2)).zipWithIndex
                     .map { case (l, idx) => (idx.toDouble, l.toDouble) }
        case "xy" => UtilFile.file2lines(args(2)).map { l =>
                       val flds = l.split("[ \t]+")
                       (flds(0).toDouble, flds(1).toDouble)
                     }
        }
    val (slope, intersect) = LMedS.LinearFunc.calc(vectors, iteration)
    println( "y = %s * x + %s".format(slope, intersect) )
  }
}
