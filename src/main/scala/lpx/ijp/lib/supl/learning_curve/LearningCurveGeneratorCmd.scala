/*
 * Command-line entry point that loads an ARFF file and reads the learner string, method name,
 * iteration count and training-set sizes. It then prints the learning curve from the chosen
 * method, one point per line. Each size is turned into a row count, clamped to the data size and
 * deduplicated before use.
 */
package lpx.ijp.lib.supl.learning_curve

import math._

import lpx.ijp.lib.Util
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.Estimators

object LearningCurveGeneratorCmd extends Util.AppBase {

	def main(args: Array[String]) : Unit = {
		// At least one size argument must follow the four fixed ones.
		if (args.size < 5)
			usage(
				"<arff> <learner> <method> <iter|-> <numOfTrainingData>..." + "\n" +
				"method: supervised | active | countOnly" + "\n" +
				"learner: " + Estimators.fromStrFormat +
				"numOfTrainingData: e.g. 1%, 10, 1/3")

		val arff = Arff.loadFile(args(0))
		val learnerBuilderStr = args(1)
		val method = methodFromStr(args(2))
		val iter = Util.toIntWithDefault(args(3), 1)
		val nums = numsFromStrs(args.drop(4), arff.dataSize)

		val curve = method.generateLearningCurve(arff, learnerBuilderStr, iter, nums)
		println(curve.toLines().mkString("\n"))
	}

	private def methodFromStr(s: String) : Method = s match {
		case "supervised" => MethodSupervisedLearning
		case "active" => MethodActiveLearning
		case "countOnly" => MethodCountOnly
	}

	private def numsFromStrs(args: Array[String], dataSize: Int) : Array[Int] = {
		// Clamped into 1..dataSize, so with 50 rows "0" becomes 1 and "200%" becomes 50.
		val nums = args.map { arg => min(max(numFromStr(arg, dataSize), 1), dataSize) }
		// The set drops repeated counts and sorting makes them ascending.
		nums.toSet.toArray.sorted
	}

	// accepts a percentage ("10%"), a fraction ("1/3") or a plain count
	private def numFromStr(s: String, dataSize: Int) : Int = {
		// With 250 rows, "10%" gives 250*0.1=25 and "1/3" gives 83.
		if (s.last == '%')
			(dataSize * (s.takeWhile{ _ != '%' }.toDouble / 100.0)).round.toInt
		else if (s.count{_ == '/'} == 1) {
			val flds = s.split('/')
			(dataSize * (flds(0).toDouble / flds(1).toDouble)).round.toInt
		}
		else
			s.toInt
	}
}
