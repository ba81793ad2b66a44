/*
 * Compares the leave-one-out error on each arff file with nShuffle errors from runs where the last
 * attribute is shuffled. It prints the plain error beside the shuffled mean, standard deviation,
 * count and each value. A plain error well below the shuffled ones suggests real structure.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.Statistics

object LeaveOneOutWithShuffleCaseCmd extends AppBase{


  def main(args:Array[String]) : Unit = {

    //usage and args
    if(args.size < 3){
      usage("<nShuffle> <estimator> <arff file...>\nEstimator: \n" + Estimators.fromStrFormat)
    }
    val nShuffle = args(0).toInt
    val estimatorBuilder = Estimators.fromStr(args(1))

    //header
    println("#filename\terr\tshuffleErrMean\tshuffleErrSd\tshuffleN\tshuffleErr1\tshuffleErr2...")

    //for each args
    args.drop(2).foreach{file =>
      val arff = Arff.loadFile(file)
      val err = {
        val le = new LeaveOneOut(arff, estimatorBuilder)
        le.repeat(false)
      }
      val shuffleErrs = Array.fill(nShuffle){
        // Each fill iteration shuffles anew, so the nShuffle runs differ.
        val le = new LeaveOneOut(arff.shuffleSpecifiedDim(arff.attrsSize-1), estimatorBuilder)
        le.repeat(false)
      }
      val (mean, variance) = Statistics.meanAndVariance(shuffleErrs)
      println("%s\t%s\t%s\t%s\t%s\t%s".format(file, err, mean, math.sqrt(variance), nShuffle, shuffleErrs.mkString("\t")))
    }

  }

}
