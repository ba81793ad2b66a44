/*
 * For each ARFF file, runs the chosen mode on the current feature set, then drops a fraction of
 * the features ranked by the forest's feature-importance scores, and repeats while at least two
 * features remain. The mode is built once per file from the parsed forest arguments and is applied
 * before each reduction, so the full feature set is reported or saved first.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.UtilFile._
import lpx.ijp.lib.Util

object DecForestShrinkFeatureReducingSeriesCmd extends Util.AppBase {
  import DecForestCommon._

  override def main(args:Array[String]) {
    if (args.length < 4)
      usage("<dfArg> <ratio> <mode> <arff...>\n" + argWithTitle + "\n" + "mode: accuracy | confMat | saveArff")
    val ratio = args(1).toDouble
    require(ratio > 0&&ratio<1)

    for (arffFilename <- args.drop(3)) {
      println(arffFilename)
      val (builder, bootstrap, numTrees, numSel, maxPop, arff, isSingleClass) = parseArgStrArff(args(0), arffFilename)
      require(bootstrap, "bootstrap must be true")
      require(!isSingleClass, "must be !isSingleClasss")
      
      // Any other mode string ends the run with a MatchError.
      val mode:Mode = 
        args(2) match {
          case "accuracy" =>
            PrintAccuracy(builder, numTrees, numSel, maxPop)
          case "confMat" =>
            ConfMat(builder, numTrees, numSel, maxPop)
          case "saveArff" =>
            SaveArff(builder, numTrees, numSel, maxPop)
        }

      var _arff = arff
      // Each pass removes at least one feature, so the loop always ends.
      while(_arff.attrsSize-1 >= 2) {
        mode(_arff, arffFilename)
        _arff = reduceFeatures(_arff, builder, numTrees, numSel, maxPop, ratio, mode)
      }
    }
  }

  private def reduceFeatures(arff:Arff, builder:DecForestBuilder, numTrees:Int, numSel:Int, maxPop:Double, ratio:Double, mode:Mode): Arff = {
      // cut specified ratio attributes.
      val fiswis = builder.calcFeatureImportance(arff, numTrees, numSel, maxPop).getSortedScoreWithIdx
      // Takes the last k entries of the sorted score list, where k = min(max(floor(n*ratio), 1),
      // n-1). For example, n=10 and ratio 0.3 removes 3; n=2 and ratio 0.3 gives 0, raised to 1.
      // At least one feature always stays.
      val remove =
        fiswis.reverse.take(
          math.min(math.max((fiswis.size * ratio).toInt, 1), fiswis.size-1)
        ).map(_.idx).toSet
      arff.removeSpecifiedDims(remove)
  }

  abstract class Mode {
    def apply(arff:Arff, arffFilename:String)
  }
  case class PrintAccuracy(builder:DecForestBuilder, numTrees:Int, numSel:Double, maxPop:Double) extends Mode {
    override def apply(arff:Arff, arffFilename:String) {
      val accPercent = 100 * (1.0 - builder.estimateErr(arff, numTrees, numSel, maxPop))
      println("%s\t%s".format(arff.attrsSize-1, accPercent))
    }
  }
  case class ConfMat(builder:DecForestBuilder, numTrees:Int, numSel:Double, maxPop:Double) extends Mode {
    override def apply(arff:Arff, arffFilename:String) {
      val confMat = builder.estimateConfusionMatrix(arff, numTrees, numSel, maxPop)
      println("dim:\t%s".format(arff.attrsSize-1))
      println(confMat.toTsvString.mkString("\n"))
      println(confMat.accuracyTextFields.mkString("\t"))
      println(confMat.valuesFieldsSeq.map(_.mkString("\t")).mkString("\n"))
    }
  }
  case class SaveArff(builder:DecForestBuilder, numTrees:Int, numSel:Double, maxPop:Double) extends Mode {
    override def apply(arff:Arff, arffFilename:String) {
      val name = new Name(arffFilename)
      val basename = name.basename
      // Eight-digit zero padding keeps the output files in dimension order when sorted by name.
      arff.writeFile("OUT-%s-%08d.arff".format(basename, arff.attrsSize-1))
    }
  }
}
