/*
 * For each arff file and each chosen shuffle mode, runs the leave-multi-out estimate iterShuffle
 * times and prints one tab-separated row with the mean, standard deviation, count and every
 * individual error.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Statistics._
import lpx.ijp.lib.Util._

object LeaveMultiOutCmd extends AppBase {
  def main(args:Array[String]) {
    if (args.size < 5)
      usage("""<shuffle:t|f|both> <iterShuffle> <iterLmo> <estimator> <arff>...
Estimator: 
""" + Estimators.fromStrFormat)
    
    // "both" runs the unshuffled mode first and then the shuffled one; any other value is
    // converted by chrToBool.
    val shuffleModes = args(0).toLowerCase() match {
      case "both" => Array(false, true)
      case s => Array(chrToBool(s))
    }
    
    val iterShuffle = args(1).toInt
    val iterLmo = args(2).toInt
    val estimatorBuilder = Estimators.fromStr(args(3))
    
    println("#filename\tshuffle\terrMean\terrSd\terrN\terr1\terr2...")    
   
    args.drop(4).foreach { f =>
      val arff = Arff.loadFile(f)
      shuffleModes.foreach { shuffleMode =>
        val errs = Array.fill(iterShuffle) {
          // Shuffled mode applies to the last dimension, the class column, and is redone for each
          // repetition.
          val arffUse = if (shuffleMode) arff.shuffleSpecifiedDim(arff.attrsSize - 1) else arff
          (new LeaveMultiOut(arffUse, estimatorBuilder(_)).repeat(iterLmo))
        }

        val (m, v) = meanAndVariance(errs)
        println(f + "\t" + boolToChr(shuffleMode) + "\t" + m + "\t" + Math.sqrt(v) + "\t" + iterShuffle + "\t" + errs.mkString("\t"))
      }
    }

  }
}
