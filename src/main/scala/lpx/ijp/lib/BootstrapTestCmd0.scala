/*
 * Command-line check of Bootstrap that parses a population size and a seed (with 5 and -1 passed
 * to toIntWithDefault) and prints one resample's drawn indices and its out-of-bag indices.
 */
package lpx.ijp.lib

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.Util._

object BootstrapTestCmd0 extends AppBase {
  override def main(args:Array[String]):Unit = {
    if (args.size != 2) {
      usage("<num:5> <rndSeed:-1>")
    }
    
    val num = toIntWithDefault(args(0), 5)
    val rndSeed = toIntWithDefault(args(1), -1)
    
    val (selIdxs, nonSelIdxs) = 
      new Bootstrap(num).getNextIdxCombination(RngBase(rndSeed))
    
    println("selIdxs: " + selIdxs.mkString(" "))
    println("nonSelIdxs: " + nonSelIdxs.mkString(" "))
  }
}
