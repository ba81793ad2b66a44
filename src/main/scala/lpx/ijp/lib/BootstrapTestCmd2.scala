/*
 * Runs one bootstrap draw of numPop indices, marks each index drawn, and prints the fractions of
 * the population drawn and left out.
 */
package lpx.ijp.lib

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.Util._

/**
 * ブートストラップ法で、選択データ、非選択データが、
 * 選択データ数の母集団の、約 2/3 及び 1/3 であることを確かめる
 */
object BootstrapTestCmd2 extends AppBase {
  override def main(args:Array[String]) {
    if (args.size != 1)
      usage("<numPop>")
    
    val numPop = args(0).toInt
    
    val selected = new Array[Boolean](numPop)
    
    selIdxsByBootStrap(RngBase(), numPop).foreach(i => selected(i) = true)
    
    val numRest = selected.filter(_ == false).length
    val numSel = numPop - numRest
    
    // For large numPop, sel tends to 1 - 1/e, about 0.632, and rest to about 0.368, since each
    // index is missed with probability (1 - 1/n)^n.
    println("sel: %s %%  rest: %s %%".format(numSel.toFloat / numPop, numRest.toFloat / numPop))
    
  }
  
  private def selIdxsByBootStrap(rnd:RngBase, num:Int) = 
    (0 until num).map(i => rnd.nextInt(num)).toArray
}
