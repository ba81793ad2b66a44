/*
 * Command-line entry for the condenser benchmark: it needs at least nine arguments, echoes them,
 * parses the positional settings, builds one CondenserBench and runs it on every ARFF file named
 * from the ninth argument on.
 */
package lpx.ijp.lib.supl.active

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.carta._
import lpx.ijp.lib.supl.Arff

object CondenserBenchCmd extends AppBase {

  def main(args: Array[String]) {
    // The usage text lists the accepted spellings for generator, filler, scorer and optimizer.
    if (args.length < 9)
      usage(
        "<iter> <numAnn|-ratioAnn> <numFt|-ratioFt> <clusterGen> <clusterFiller> <score> <somSize> <optimizeMethod> <arff file>...\n"+
          "clusterGen: %s\n".format(ClusterGeneratorCommon.args.mkString(" "))+
          "clusterFiller: %s\n".format(ClusterFillerCommon.args.mkString(" "))+
          "score: %s\n".format(GroupScore.scorerStrs.mkString(" "))+
          "optimizeMethod:\n %s\n".format(CondenserParser.args.mkString("\n "))
      )
    val allArgs = args.mkString(" ")
    println("## arg %s".format(allArgs))

    val iter = args(0).toInt
    val numOrRatioAnn = args(1).toDouble
    val numOrRatioFt = args(2).toDouble

    // An unknown generator or filler name makes .get fail before any file is loaded.
    val clusterGenerator = ClusterGeneratorCommon.fromStr(args(3)).get
    val clusterFiller = ClusterFillerCommon.fromStr(args(4)).get
    val scorer = GroupScore.getScorerFromSym(Symbol(args(5)))
    val somSize = args(6).toInt
    val condenser: Condenser = CondenserParser.apply(args(7))
    val files = args.drop(8)
    val condensorDriver = new CondenserBench(
      numOrRatioAnn = numOrRatioAnn,
      numOrRatioFt = numOrRatioFt,
      clusterGenerator = clusterGenerator,
      clusterFiller = clusterFiller,
      scorer = scorer,
      somSize = somSize,
      condenser = condenser
    )

    // All files share one bench, so only the data changes between files.
    files.foreach(f => {
      println("## file %s".format(f))
      val arff = Arff.loadFile(f)
      condensorDriver.iterate(arff, iter = iter)
    })
  }
}
