/*
 * Loads an ARFF file and prints all its rows, then for iter rounds draws a bootstrap resample over
 * the rows and prints the sampled rows and the out-of-bag rows with their counts.
 */
package lpx.ijp.lib

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.Util._

object BootstrapTestCmd1 extends AppBase {
  override def main(args:Array[String]):Unit = {
    if (args.size != 2)
      usage("<iter> <arff file>")
      
    val iter = args(0).toInt
    val arff = Arff.loadFile(args(1))
    
    println("--- all ---")
    arff.dispData
    
    val bs = new Bootstrap(arff.dataSize)
    // One generator is shared by all rounds, so each round continues its sequence and gets a new
    // resample.
    val rnd = RngBase()
    
    0 until iter foreach { i =>
      println("--- iter %s/%s ---".format(i + 1, iter))
      val (selIdxs, restIdxs) = bs.getNextIdxCombination(rnd)
      val selSample = arff.samplingByIndex(selIdxs)
      val restSample = arff.samplingByIndex(restIdxs)
      
      println("sample: %s".format(selSample.dataSize))
      selSample.dispData
      
      println("rest: %s".format(restSample.dataSize))
      restSample.dispData
    }
  }
}
