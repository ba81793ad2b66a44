/*
 * Offers forest training and class-probability lookup as plain calls; training turns regression
 * data, a non-classification result or any thrown error into null, so callers must check before
 * use.
 */
package lpx.ijp.lib.supl

object DecForestUtil{
  def trainClassifier(paramStr:String,arff:Arff):DecForestForClassification = {
    if(arff.isRegression){
      null
    } else {
      try{
        DecForestCommon.parseArgToParamClass(paramStr).build(arff) match{
          case f:DecForestForClassification => f
          case _ => null
        }
      }
      catch{case _: Throwable => null}
    }
  }
  
  def estimateClassProbs(forest:DecForestForClassification,arff:Arff,indexInArff:Int):Array[Float] = {
    estimateClassProbs(forest,arff(indexInArff))
  }
  def estimateClassProbs(forest:DecForestForClassification,vector:Array[Float]):Array[Float] = {
    forest.estimateClassProbNormalized(vector)
  }
  def getClassNames(forest:DecForestForClassification):Array[String] = {
    // Returns a copy, so callers editing the array leave the forest's own labels unchanged.
    forest.cases.clone
  }
  def getClassNameFromIndex(forest:DecForestForClassification,index:Int):String = {
    getClassNames(forest)(index)
  }
}
