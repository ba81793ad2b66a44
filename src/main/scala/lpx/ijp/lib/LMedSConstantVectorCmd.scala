/*
 * Parses each line into a whitespace-separated vector and prints the LMedS constant vector as
 * comma-separated components.
 */
package lpx.ijp.lib

object LMedSConstantVectorCmd extends Util.AppBase {
  def main(args:Array[String]) :Unit = {
    if (args.length != 3)  usage("<iteration> <-fitByRatio|fitByN> <srcFile>")

    val iteration = args(0).toInt
    val vectors   = 
        // The dimension is taken from the first line, so later lines need at least that many
        // fields.
        UtilFile.file2lines(args(2)).map { _.split("[ \t]+").map(_.toDouble) }
    
    val constVector = 
        LMedS.ConstantVector.calc(vectors, LMedS.numForFit(args(1).toDouble, vectors), iteration)

    val s = constVector.mkString(",")
    println( "y = (%s)".format(s) )
  }
}
