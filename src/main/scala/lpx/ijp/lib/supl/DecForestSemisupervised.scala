/*
 * Compares a supervised decision forest with a semi-supervised one on classification data. Each
 * round splits the shuffled data into supervised, unsupervised and test parts. One forest is
 * trained on the supervised part; a second is retrained after that forest labels the unsupervised
 * part. test picks the split and scores both forests, rebuild makes the semi-supervised forest,
 * and main tallies wins and running miss percentages.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util
import lpx.ijp.lib.rng.RngBase

object DecForestSemisupervised extends Util.AppBase {
	def main(args:Array[String]):Unit = {
	  if(args.length!=7) usage("<dfArg> <arff> <nTimes|0> <nBias|0> <bsFactor> <supRatio> <unsupRatio>\n"+DecForestCommon.argWithTitle)
	  val (builder, bs, numTrees, numSel, maxPop, arff, _) = DecForestCommon.parseArgStrArff(args(0), args(1))
	  require(! arff.isRegression,"regression not supported")
	  val nTimes = args(2).toInt
	  // Values below one become one, so test always tries at least one split.
	  val nBias = args(3).toInt max 1
	  val bsFactor = args(4).toDouble
	  val supRatio = args(5).toDouble
	  val unsupRatio = args(6).toDouble
	  
	  // Prints the part sizes; with 100 samples and ratios 0.1 and 0.3 this prints 10 30 60.
	  splitByRatio(arff.dataSize, Array(supRatio,unsupRatio)).foreach(n => print(f"$n ") );println()
	  
	  var accTest = 0.0
	  var accSupMiss = 0.0
	  var accSemiMiss = 0.0
	  var supWin = 0
	  var semiWin = 0
	  var even = 0
	  // nTimes <= 0 repeats forever
	  for(i <- Stream.from(0).takeWhile(i => !(nTimes>0 && i>=nTimes))) {
	    val (supRes,semiRes) = test(nBias, builder, bs, numTrees, numSel, maxPop, arff, bsFactor, supRatio, unsupRatio)
	    // The forest with fewer misses on the shared test part wins the round; equal counts go to
	    // even.
	    if(supRes.numMiss<semiRes.numMiss) supWin+=1
	    else if(supRes.numMiss>semiRes.numMiss) semiWin+=1
	    else even += 1
	    println(f"${i+1}/$nTimes: ${supRes.summaryStr} -> ${semiRes.summaryStr}: $supWin vs $semiWin (ev $even)")
	    accTest += supRes.dataSize
	    accSupMiss += supRes.numMiss
	    accSemiMiss += semiRes.numMiss
	    // Both percentages are cumulative over all rounds and share the accumulated test size as
	    // denominator.
	    println(f"${100 * accSupMiss / accTest} %% -> ${100 * accSemiMiss / accTest} %%")
	  }
	}
	
  private def rebuild(builder:DecForestBuilder, dfBase:DecForestForClassification,
		  bsFactor:Double, sup:Arff, unsup:Arff,
		  bs:Boolean, numTrees:Int, numSel:Int, maxPop:Double):DecForestForClassification = {
	  val arr = Array.ofDim[DecForest](numTrees)
	  val nAttrs = sup.attrsSize
	  // Each parallel iteration builds one tree on its own bootstrap-estimated labelling and
	  // writes only its own slot of arr; the single-tree forests are merged afterwards.
	  Util.parallelIter(numTrees){(i,thr) =>
		  // label the unsupervised samples with the base forest's estimate
		  val newVcts = unsup.valLines.map{ vl =>
		    val newVct = vl.clone()
		    // The last attribute holds the class, so overwriting it assigns the pseudo-label.
		    newVct(nAttrs-1) = dfBase.estimateByBootstrap(newVct, bsFactor)
		    newVct
		  }
		  val combine = sup.dup addData newVcts
		  val forest = builder.build(combine, bs, 1, numSel, maxPop); //not numTrees
		  arr(i) = if(forest.isInstanceOf[DecForestForClassification]) {
		    forest.asInstanceOf[DecForestForClassification]
		  } else throw new IllegalArgumentException("DecForestForClassification required.")
	  }
	  (arr reduceLeft {_ combine _}).asInstanceOf[DecForestForClassification]
  }
  
  private def test(nBias:Int, builder:DecForestBuilder, bs:Boolean, numTrees:Int, numSel:Int, maxPop:Double,
		  arff:Arff, bsFactor:Double, supRatio:Double, unsupRatio:Double):(TrainAndTestResult, TrainAndTestResult) = {
	  val rnd = RngBase()
	  var dat:Option[(Arff,Arff,Arff)] = None
	  var minMissRatio = 1.0
	  def splitAndEval() = {
	    val arffs = splitArff(arff, Array(supRatio, unsupRatio), rnd)
	    val (sup, unsup, test) = (arffs(0), arffs(1), arffs(2))
	    ((sup, unsup, test), builder.estimateErr(sup, numTrees, numSel, maxPop))
	  }
	  // keep the split whose supervised part gives the smallest estimated error
	  (0 until nBias) foreach { _ =>
	    val (arffs, d) = splitAndEval()
	    if(d < minMissRatio) {
	      minMissRatio = d
	      dat = Some(arffs)
	    }
	  }
	  // Fails when no split's estimated error is below 1.0, since dat is set only on a strict
	  // improvement.
	  require(dat.nonEmpty)
	  
	  val (sup, unsup, test) = dat.get
	  val df = builder.build(sup, bs, numTrees, numSel, maxPop, 1)
	  df match {
	    case dfc: DecForestForClassification =>
	      val supRes = dfc.test(test)
	      val dfSemi = rebuild(builder, dfc, bsFactor, sup, unsup, bs, numTrees, numSel, maxPop)
	      val semiRes = DecForestLoadAndTestByBootstrap.test(dfSemi, test, 3)
	      (supRes,semiRes)
	    case _ => throw new IllegalArgumentException("unsupported forest type")
	  }
  }
  
  private def splitByRatio(num:Int, ratios:Array[Double]):Array[Int] = Util.accArr[Int]{ acc =>
    var accVct = 0
	ratios foreach{ r =>
	  // Each part is rounded, and the final element takes the remainder, which can be zero or
	  // negative when the ratios sum to one or more.
	  val n = (r*num).round.toInt
	  acc+=n
	  accVct+=n
    }
    acc+= num - accVct
  }
  
  private def splitArff(arff:Arff, ratios:Array[Double], rnd:RngBase):Array[Arff] = {
    val nums = splitByRatio(arff.dataSize, ratios)
    nums foreach {n=> require(n>=1, "ratio too small") }
    val arffRet = arff.shuffleSampleOrder(rnd)
    
    Util.accArr[Arff]{ acc =>
      var cur = arffRet
      // Each cut takes n samples from the front of what is left, so parts follow the ratio order
      // and the remainder becomes the test part.
      nums.take(nums.size-1) foreach { n =>
        val (a,b) = cur.divideIntoTwo(n)
        acc += a
        cur = b
      }
      acc += cur
    }
  }
}
