/*
 * Trains an estimator on one classification ARFF set through a caller-supplied builder, then
 * scores its predictions on a second set, either as the indexes of missed rows or as a confusion
 * matrix. Each method calls the builder itself, so every call retrains from scratch.
 */
package lpx.ijp.lib.supl

class TrainAndTest(trainSet:Arff,testSet:Arff) {
  require(trainSet.isRegression==false,"regression not supported: trainSet")
  require(testSet.isRegression==false,"regression not supported: testSet")
  def test(builder:Arff=>Estimator):TrainAndTestResult = {
    val estimator = builder(trainSet)
    val estimated:Array[Float] = estimator.estimateArffRetArray(testSet)
    // A row counts as missed when the float prediction is not exactly equal to the last value of
    // that test row, its class.
    val missed:Array[Int] = (for (i <- 0 until estimated.size
         if estimated(i) != testSet.valLines(i).last) yield i).toArray
    new TrainAndTestResult(estimated.size,missed)
  }
  
  def makeConfusionMatrix(builder:Arff=>Estimator):ConfusionMatrix = {
    val estimator = builder(trainSet)
    val estimated:Array[Float] = estimator.estimateArffRetArray(testSet)
    val nClasses = trainSet.attrs.last.binSize
    val classNames = (for (i<- 0 until nClasses) yield trainSet.attrs.last.toFld(i)).toArray
    val mat:Array[Array[Int]] = Array.ofDim(nClasses,nClasses)
    val resultElems = for (i <- 0 until estimated.size) yield {
      // Both values are rounded to class indexes, so 1.6 becomes 2; an index at or above nClasses
      // makes the update below throw.
      val estimatedClassIdx = estimated(i).round
      val actualClassIdx = testSet.valLines(i).last.round
      ConfusionMatrixResultElem(
          i
         ,actualClassIdx
         ,estimatedClassIdx)
    }
    // rows are estimated classes, columns are actual classes
    resultElems.foreach( x=>{
      val actualIdx = x.actualOut
      val estimatedIdx = x.estimatedOut
      mat(estimatedIdx)(actualIdx) += 1
    })
    ConfusionMatrix(mat,classNames,1,resultElems.toArray)
  }  
}
