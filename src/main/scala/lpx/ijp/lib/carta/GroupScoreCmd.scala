/*
 * Command-line tool that loads feature and group files, picks features by a selector string,
 * builds an initial cluster, generates a cluster with the named generator and filler, and prints
 * the chosen scorer's evaluation of the groups on it; any argument count other than seven leads to
 * usage.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.Util

object GroupScoreCmd extends Util.AppBase {
  override def main(args: Array[String]) {
    if (args.length != 7) usage(
      "<ft.csv> <grp.csv> <featureSelector(ft.csv os string)> <score> <somSize|-> <clusterGenerator> <clusterFiller>\n" +
      "clusterGenerator: " + ClusterGeneratorCommon.args.mkString(" | ") + "\n" +
      "clusterFiller: " + ClusterFillerCommon.args.mkString(" | ")
    )
    val ft = FeatureFile.loadFile(args(0))
    val grp = GroupMgr.loadFile(args(1))
    val fp = FeaturePattern.fromFeatureFile(ft).bySelectorStr(args(2))
    val scorer = GroupScore.getScorerFromSym(Symbol(args(3)))
    // "-" keeps Cluster.init; a number sets both SOM dimensions, e.g. "10" gives 10 by 10, and
    // non-numeric text throws NumberFormatException.
    val clInit = args(4) match {
      case "-" => Cluster.init
      case _ => Cluster.init.updateSomSize(args(4).toInt, args(4).toInt)
    }
    val clusterGenerator = ClusterGeneratorCommon.fromStr(args(5)).get
    val clusterFiller = ClusterFillerCommon.fromStr(args(6)).get

    println(scorer.eval(clusterGenerator.generate(ft, clInit, fp.pat, clusterFiller), grp))
  }
}
