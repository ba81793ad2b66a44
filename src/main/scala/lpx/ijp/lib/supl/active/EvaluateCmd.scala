/*
 * Command-line entry point that reads seven positional settings followed by ARFF files, then runs
 * a fresh Evaluate on each file with the same settings.
 */
package lpx.ijp.lib.supl.active

import lpx.ijp.lib.supl._
import lpx.ijp.lib.Util

object EvaluateCmd extends Util.AppBase {
	override def main(args:Array[String]) {

		// Seven settings plus at least one file are required.
		if(args.length<8) {
			usage("<dispClassNum:F|t> <confusionMatrix:F|t> <iter:NUM> <numTest|-ratioTest> <numMaxAnn|-ratioMaxAnn> <suplEstimator> <queryGeneartor> <arff file>...\n"+
				"suplEstimator: %s\n".format(Estimators.fromStrFormat)+
				"queryGenerator: %s\n".format(QueryGeneratorParser.format))
		}
		val dispClassNum = Util.toBooleanWithDefault(args(0), false)
		val dispConfusionMatrix = Util.toBooleanWithDefault(args(1), false)
		val iter = args(2).toInt
		// Positive means a count and negative means a ratio, as decoded in Evaluate.
		val numOrRatioTest = args(3).toDouble
		val numMaxAnnOrRatioMaxAnn = args(4).toDouble
		val suplEstimatorBuilder = Estimators.fromStr(args(5))
		val queryGenerator = QueryGeneratorParser.apply(args(6))
		// Every remaining argument is a file, evaluated in order.
		val files = args.drop(7)

		println("## arg: %s".format(args.mkString(" ")))
		files.foreach{ f =>
			println("## file: %s".format(f))
			val arff = Arff.loadFile(f)
			new Evaluate(arff, numOrRatioTest, numMaxAnnOrRatioMaxAnn, suplEstimatorBuilder, queryGenerator, dispClassNum, dispConfusionMatrix).iterate(iter)
		}
	}
}
