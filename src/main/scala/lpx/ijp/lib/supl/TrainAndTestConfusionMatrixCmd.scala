/*
 * Command-line entry that trains the named estimator on one ARFF file and prints the confusion
 * matrix for its predictions on another.
 */
package lpx.ijp.lib.supl

object TrainAndTestConfusionMatrixCmd extends lpx.ijp.lib.Util.AppBase {
  def main(args:Array[String]) {
    if (args.size != 3)
      usage("""<estimator> <train arff file> <test arff file|->
Estimator: """ + Estimators.fromStrFormat)
    val estimatorBuilder = Estimators.fromStr(args(0))
    val trainArff = Arff.loadFile(args(1))
    // Passing "-" tests on the training data itself.
    val testArff = if (args(2) != "-") Arff.loadFile(args(2)) else trainArff;
    {
      val matrix = new TrainAndTest(trainArff,testArff).makeConfusionMatrix(estimatorBuilder)
      println(matrix.toString)
    }
  }
}
