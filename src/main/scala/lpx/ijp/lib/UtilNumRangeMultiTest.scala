/*
 * Splits the one argument into several NumRange values. For each range, it prints the range, the
 * text it was parsed from, and its points as Double and Int, first through callbacks and then as
 * space-joined arrays.
 */
package lpx.ijp.lib
import Util._

object UtilNumRangeMultiTest extends AppBase {
  def main(args:Array[String]) {
    // Any other argument count calls usage, which shows the multi-range format.
    if(args.size != 1) usage(f"<numPtsRange(${NumRange.fmtForMultipleRanges})>")

    for(range <- NumRange.fromStrToMultipleRanges(args(0))) {
    println(range)
    println("givenStr: "+range.givenStr)

    println("-- iterateDouble --")
    range.iterateDouble(println)

    println("-- iterateInt --")
    range.iterateInt(println)

    println("-- getArrDouble --")
    println(range.getArrDouble.mkString(" "))

    println("-- getArrInt --")
    println(range.getArrInt.mkString(" "))
    }
  }
}
