/*
 * Reads one number per line and prints the LMedS constant estimate.
 */
package lpx.ijp.lib

object LMedSConstantCmd extends Util.AppBase {
  def main(args:Array[String]) :Unit = {
    if (args.length != 3)  usage("<iteration> <-fitByRatio|fitByN> <srcFile>")

    val iteration = args(0).toInt
    val values = UtilFile.file2lines(args(2)).map(_.toDouble)
    
    // A negative second argument is a ratio: -0.5 over 10 values fits 5 samples per trial.
    val calc = LMedS.Constant.calc( values, LMedS.numForFit(args(1).toDouble, values), iteration )
    println("y = " + calc )
  }
}
