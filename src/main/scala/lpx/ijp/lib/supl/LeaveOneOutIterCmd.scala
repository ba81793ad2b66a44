/*
 * Runs leave-one-out iter times on each arff file and prints one tab-separated row per file. The
 * row holds the error mean, standard deviation, run count and each error. When shuffle is set,
 * every run first shuffles the last attribute, so the result shows the error with that attribute's
 * link to the rest broken.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.Util.chrToBool
import lpx.ijp.lib.Util.boolToChr
import lpx.ijp.lib.Statistics

object LeaveOneOutIterCmd extends AppBase{

  def main(args:Array[String]) : Unit = {
    //usage and args
    if(args.size < 4){
      usage("<shuffle?> <iter> <estimator> <arff file...>\nEstimator: \n" + Estimators.fromStrFormat)
    }
    val shuffle =  chrToBool(args(0))
    val iter = args(1).toInt
    val estimatorBuilder = Estimators.fromStr(args(2))


    //header
    println("#filename\tshuffle\terrMean\terrSd\terrN\terr1\terr2...")

    //for each args
    args.drop(3).foreach{file =>
      val arff = Arff.loadFile(file)
      // Array.fill re-runs this block for each of the iter entries, so every run reshuffles and
      // re-splits.
      val errs:Array[Double] = Array.fill(iter){
          val arffUse = if(shuffle) arff.shuffleSpecifiedDim(arff.attrsSize-1) else arff
          val le = new LeaveOneOut(arffUse, estimatorBuilder)
          le.repeat(false)
      }
      val (mean, variance) = Statistics.meanAndVariance(errs)
      println("%s\t%s\t%s\t%s\t%s\t%s".format(file, boolToChr(shuffle), mean, math.sqrt(variance), iter, errs.mkString("\t")))
    }

  }

}
