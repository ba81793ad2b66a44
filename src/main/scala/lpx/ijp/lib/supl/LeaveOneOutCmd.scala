/*
 * Command-line entry that runs leave-one-out on each arff file after the verbose flag and
 * estimator spec. Regression files print only the mean error. Other files print their name, error
 * and accuracy.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.Util.chrToBool

object LeaveOneOutCmd extends AppBase{

  def main(args:Array[String]) : Unit = {
    //usage and args
    if(args.size < 3){
      usage("<verbose> <estimator> <arff file...>\nEstimator: \n" + Estimators.fromStrFormat)
    }
    val verbose = chrToBool(args(0))
    val estimatorBuilder = Estimators.fromStr(args(1))
    //for each args
    args.drop(2).foreach{file =>
      val arff = Arff.loadFile(file)
      val err = new LeaveOneOut(arff, estimatorBuilder).repeat(verbose)
      if(arff.isRegression){
        println("%s".format(err))
      }else{//classification
        // For example, err 0.25 prints "err: 25.0000%  acc: 75.0000%".
        println("%s err: %g%%  acc: %g%%".format(file, err*100, (1.0-err)*100))
      }
    }
  }

}
