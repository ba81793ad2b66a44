/*
 * Runs repeated active-learning experiments on one dataset and prints the results. Each round
 * shuffles the data and splits off a test set. It reports the error when training on the whole
 * remaining pool, then grows an annotated set from that pool using indices from the query
 * generator until it holds numMaxAnn rows. After each query that returns indices, it prints class
 * counts with estimates, a confusion matrix, or the test miss ratio.
 */
package lpx.ijp.lib.supl
package active

import lpx.ijp.lib.rng.RngBase

class Evaluate(allArff:Arff, numOrRatioTest:Double, numMaxAnnOrRatioMaxAnn:Double,
	suplEstimatorBuilder:(Arff)=>Estimator,
	queryGenerator:QueryGenerator,
	dispClassNum:Boolean, dispConfusionMatrix:Boolean) {

	/**
	 * A positive value is an absolute count and a non-positive one is a ratio of the dataset (100
	 * rows with -0.2 gives 20); the cap at length-1 keeps at least one training row.
	 */
	val numTest:Int = {
		if (numOrRatioTest>0)
			math.min(math.round(numOrRatioTest).toInt, allArff.length-1)
		else
			math.min(math.round(allArff.length*math.abs(numOrRatioTest)).toInt, allArff.length-1)
	}
	val numTrain:Int = allArff.length - numTest
	assert(numTest>0 && numTest<allArff.length && numTrain>0 && numTrain<allArff.length)
	/**
	 * Same count-or-ratio rule, measured against numTrain: numTrain 80 with -0.5 gives 40.
	 */
	val numMaxAnn:Int = {
		if (numMaxAnnOrRatioMaxAnn>0)
			math.min(math.round(numMaxAnnOrRatioMaxAnn).toInt, numTrain)
		else
			math.min(math.round(numTrain*math.abs(numMaxAnnOrRatioMaxAnn)).toInt, numTrain)
	}
	assert(numMaxAnn>0 && numMaxAnn <= numTrain)

	def iterate(iter:Int) {
		// One generator serves every round, so rounds get different shuffles.
		val rnd = RngBase.considerEnvVarAndCreate
		println("## numTest:  %s".format(numTest))
		println("## numTrain: %s".format(numTrain))
		println("## numMaxAnn: %s".format(numMaxAnn))
		if (dispClassNum) {
			// Assumes the last attribute is the nominal class.
			println("## annName: %s".format(allArff.attrs.last.asInstanceOf[AttrNominal].cases.mkString(" ")))
			println("## ann: %s".format(allArff.counterPerClass.mkString(" ")))
		}
		0.until(iter).foreach{ i =>
			singleEvaluate(i, rnd)
		}
	}

	private def singleEvaluate(iter:Int, rnd:RngBase) {
		// The first numTest shuffled rows become the test set; the rest form the pool.
		val(testArff, trainArff) = allArff.shuffleSampleOrder(rnd).divideIntoTwo(numTest)
		val result = new TrainAndTest(trainArff, testArff).test(suplEstimatorBuilder)
		println("# %s %s %s".format(trainArff.length, result.missRatio, iter))

		// Start Active-Learning loop.
		var unannArff = trainArff
		// Annotation starts with zero rows; every pool row is unannotated.
		var annArff = trainArff.takeAsArff(0)

		// This loop update the unannArff and annArff as the active learning progresses.
		var loopCount = 1

		do {	// Active Learning loop
			// The loop stops only once annArff reaches numMaxAnn rows.
			var queryIdxs = queryGenerator.generateNewQueryIdxs(unannArff, annArff)

			if (queryIdxs.nonEmpty) {
				// update annArff and unannArff
				val (newAnnArff, yetUnknownArff) = unannArff.separateByIndex(queryIdxs)
				annArff = annArff.join(newAnnArff)
				unannArff = yetUnknownArff

				if (dispClassNum) {
					if (annArff.nonEmpty) {
						println("loopCount: %s".format(loopCount))
						println("numAnn: %s".format(annArff.dataSize))
						val counters = annArff.counterPerClass
						println("ann: %s".format(counters.mkString(" ")))
						val estimator = suplEstimatorBuilder(annArff)
						unannArff.foreach{ case(vec) =>
							// Rounded estimates act as class indices, so the printed totals span
							// annotated, unannotated and test rows.
							counters(math.round(estimator.estimate(vec))) += 1
						}
						testArff.foreach{ case(vec) =>
							counters(math.round(estimator.estimate(vec))) += 1
						}
						println("estimate: %s".format(counters.mkString(" ")))
					}
				} else if (dispConfusionMatrix) {
					val confMat = new TrainAndTest(annArff, testArff).makeConfusionMatrix(suplEstimatorBuilder)
					println("%s %s".format(loopCount, annArff.length))
					println("%s".format(confMat.toString))
				} else {
					val result = new TrainAndTest(annArff, testArff).test(suplEstimatorBuilder)
					println("%s %s %s".format(loopCount, annArff.length, result.missRatio))
				}
			}

			loopCount += 1
		} while (annArff.length < numMaxAnn)

	}
}
