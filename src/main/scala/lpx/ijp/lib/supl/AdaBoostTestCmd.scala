/*
 * Trains one boosting variant on half of a shuffled dataset. After every step it rebuilds the
 * classifier and measures miss ratios on both halves.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._

object AdaBoostTestCmd extends AppBase {
  def main( args:Array[String] ) : Unit = {
    if( args.size != 4 )
      usage("<%s> <nIter> <nBranch> <arff file>".format( AdaBoost.strTypes ) )
    val arffs = Arff.loadFile( args(3) ).shuffleSampleOrder().split(2)
    val ( arffTrain, arffTest ) = (arffs(0), arffs(1) )
    // The print interval is fixed at 1, so main reports every iteration.
    test( AdaBoost.str2sym(args(0)), args(1).toInt, 1, args(2).toInt,
      arffTrain, arffTest )
  }
  def test( 
    sym:Symbol,
    nIterGiven:Int, 
    printItv:Int, 
    nBranch:Int, 
    arffTrain:Arff, 
    arffTest:Arff
  ) : Unit = {
    val boost = AdaBoost.buildFromSym(sym)(arffTrain)

    for( i <- 0 until nIterGiven.abs ) {
      val (err,importance) = boost.step( nIterGiven < 0,
        (arff, distr) => new Cart(arff, DecTreeScore.mkGiniForBoost(distr)).buildBySplitTimes(nBranch, distr) 
      )
      // testing
      val classifier = boost.getClassifier
      val resTrain = classifier.test( arffTrain )
      val resTest = classifier.test( arffTest )

      // A printItv of 0 makes this modulo throw ArithmeticException.
      if( i%printItv == 0 )
        println( "%s nHy: %s imp:%s eTrain:%s eTest:%s err:%s nBr:%s".format( 
          i, boost.numOfHypos, importance, 
          resTrain.missRatio, resTest.missRatio, err, nBranch ) )

      // A negative count stops once the importance is not positive, matching the abortable mode of
      // iter.
      if( nIterGiven < 0 ) if( importance <= 0f ) return
    }
  }
}
