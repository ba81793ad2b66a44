/*
 * Fits a Gaussian to the sample values and prints its mean, standard deviation, variance and
 * density formula.
 */
package lpx.ijp.lib

object LMedSGaussFuncCmd extends Util.AppBase {
  def main(args:Array[String]) :Unit = {
    if (args.length != 2)  usage("<iteration> <srcFile>")
    val iteration = args(0).toInt
    val values = UtilFile.file2lines(args(1)).map(_.toDouble)
    // The variance is returned as the squared fitted slope, so the printed sd is its square root.
    val ( aveg, vari ) = LMedS.GaussFunc.calc(values, iteration)
    
    println( "mean: " + aveg )
    println( "sd: %s, variance: %s". format(math.sqrt(vari), vari) )
    println( "f(x) = (1 / sqrt( 2 * pi * %s )) * exp( - (x - %s)^2 / ( 2 * %s ) )"
          .format(vari, aveg, vari) )
  }
}
