package lpx.ijp.plg.noise

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.Util.AppBase

/**
 * Command-line tool that prints outnum Gaussian samples with the given mean and stddev, one per
 * line. The fourth argument goes to RngBase as a seed or as '-'.
 */
object GaussianCmd extends AppBase{
  def main(args: Array[String]) = {
    if (args.length != 4)
      usage("<outnum> <mean> <stddev> <seed|->")
    
    val rnd    = RngBase(args(3))
    val mean   = args(1).toDouble
    val stddev = args(2).toDouble

    for (i <- 0 until args(0).toInt){
      println(rnd.nextGaussian * stddev + mean)
    }
  }
}
