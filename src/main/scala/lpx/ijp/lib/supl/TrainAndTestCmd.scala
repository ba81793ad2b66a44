/*
 * Command-line entry that loads a training and a test ARFF file, trains the named estimator, and
 * prints the error summary; "-" as the test file reuses the training set.
 */
package lpx.ijp.lib.supl

object TrainAndTestCmd extends lpx.ijp.lib.Util.AppBase {
  def main(args:Array[String]) {
    if (args.size != 3)
      usage("""<estimator> <train arff file> <test arff file|->
Estimator: """ + Estimators.fromStrFormat)
    val estimatorBuilder = Estimators.fromStr(args(0))
    val trainArff = Arff.loadFile(args(1))
    val testArff = if (args(2) != "-") Arff.loadFile(args(2)) else trainArff

    val res = new TrainAndTest(trainArff,testArff).test(estimatorBuilder)
    println(res.summaryStr)    
  }
}
