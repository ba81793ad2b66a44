/*
 * Trains a 2-2-1 MlpBpNetwork on the four XOR cases, presenting each once per cycle for the cycle
 * count given as the single argument, then prints each case's output and squared error.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util

/**
 * test using XOR data
 */
object MlpBpTestXor extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size != 1) {
      usage("<cycle>")
    }
    val cycle = args(0).toInt
    
    println("%s * 4 = %s times FP/BP".format(cycle, cycle * 4))
    
    val n = new MlpBpNetwork(Array[Int](2, 2, 1))
    def learnXOR(a: Int, b: Int) {
      // Teacher value is the bitwise XOR, so inputs 1 and 1 train toward 0.0.
      n.learn(Array(a.toFloat, b.toFloat), Array((a ^ b).toFloat))
    }
    
    def printXOR(a: Int, b: Int) {
      println("%s xor %s = %s %s".format(a, b,
        n.use(Array(a.toFloat, b.toFloat)).mkString(" "),
        n.errorSqSum(Array(a.toFloat, b.toFloat), Array((a ^ b).toFloat))))
    }
    
    for (i <- Range(0, cycle)) {
      learnXOR(0, 0)
      learnXOR(0, 1)
      learnXOR(1, 0)
      learnXOR(1, 1)
    }
    
    printXOR(0, 0)
    printXOR(0, 1)
    printXOR(1, 0)
    printXOR(1, 1)
  }
}
