/*
 * Parses the one argument as a single NumRange. It prints the range, its source text, and its
 * points as Double and Int, first through iterate callbacks and then as space-joined arrays.
 */
package lpx.ijp.lib
import Util._

object UtilNumRangeTest extends AppBase {
  def main(args:Array[String]) {
    if(args.size != 1) usage(f"<numPtsRange(${NumRange.fmt})>")

    val range = NumRange.fromStr(args(0))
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
