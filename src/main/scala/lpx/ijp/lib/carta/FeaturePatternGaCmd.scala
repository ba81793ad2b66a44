/*
 * Command-line entry that runs the feature-selection GA from 13 arguments. Its fp2sc builds a
 * cluster from the feature file using each mask and scores it against the groups. With the GUI
 * flag, progress goes through a temporary command file whose deletion stops the run, and genes and
 * clusters are drawn each generation; otherwise progress is printed to the console. The best
 * gene's summary is printed at the end.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.ga.{Gene, Observer, ObserverCommandFile, ObserverConsolePrint, World}
import lpx.ijp.lib.{Img8, Util}
import lpx.ijp.lib.rng.RngBase

object FeaturePatternGaCmd extends AppBase {
    def main(args:Array[String]):Unit = {
        if (args.length != 13) {
            usage(("<numIld> <popInIld> <migItv> " +
                   "<seed> <iteration> " +
                   "<ft.csv> <grp.csv> <score|-> <somSize|-> " +
                    "<clusterGenerator> <clusterFiller> " +
                    "<gui:t|f> <wantNumFt>\n"
                  ) + "score: %s\n".format(
                        GroupScore.scorerStrs.mkString(" ")
                  ) + "clusterGenerator: %s\n".format(
                        ClusterGeneratorCommon.args.mkString(" ")
                  ) + "clusterFiller: %s".format(
                        ClusterFillerCommon.args.mkString(" ")
                  )
            )
        }
        val numIld = args(0).toInt
        val popInIld = args(1).toInt
        val migItv = args(2).toInt
        val rnd = RngBase(args(3).toLong)
        val nIter = args(4).toInt
        val ft = FeatureFile.loadFile(args(5))
        val grp = GroupMgr.loadFile(args(6))
        val scorer = GroupScore.getScorerFromStr(args(7))
        // '-' keeps the default SOM size; a number gives a square size, e.g. 8 means 8 by 8.
        val clInit = if (args(8) == "-") {
            Cluster.init
        } else {
            Cluster.init.updateSomSize(args(8).toInt, args(8).toInt)
        }
        val clusterGenerator = ClusterGeneratorCommon.fromStr(
                                args(9)).get
        val clusterFiller = ClusterFillerCommon.fromStr(args(10)).get
        val isGui = Util.chrToBool(args(11))
        val cmdFile = UtilFile.mkTmpFile("lpx-ijp-lib-carta-FeaturePatternGa-",
                                         ".killToStop")
        println("delete %s to stop GA".format(cmdFile))

        // arg stays 'init, so the start mask only sets the length; wantNumFt becomes maxSelect.
        // fp2sc is used as is, without the score averaging of updateFeaturePatternToScoreFunc.
        val fpGaParam = FeaturePatternGa.defaultParam.copy(
                            numIld=numIld,
                            popInIld=popInIld,
                            migItv=migItv,
                            iter=nIter,
                            maxSelect=args(12).toInt,
                            fp2sc=(fp:FeaturePattern) =>
                            {
                                val newCl = clusterGenerator.generate(
                                                ft, clInit, fp.pat,
                                                clusterFiller)
                                (scorer.eval(newCl, grp), newCl)
                            }
                        )
        val driver = new FeaturePatternGa.GaDriver(fpGaParam)
        val observer = if (isGui) {
            val ret = new ObserverCommandFile(cmdFile)
            ret.disableObsPopFitness
            // StepCb is an inner class of the driver, so it reads this driver's curParam flags.
            val stepCb = new driver.StepCb(
                             None, grp, Img8)
            ret.additionalStepCbs += (
                (gen:Int, bestGene:Gene, world:World) =>
                {
                    stepCb.drawGenes(gen, bestGene, world)
                }
            )
            ret.additionalStepCbs += (
                (gen:Int, bestGene:Gene, world:World) =>
                {
                    stepCb.drawCluster(gen, bestGene, world)
                }
            )
            ret
        } else {
            new ObserverConsolePrint()
        }
        println(driver.optimize(observer,
                    FeaturePattern.fromFeatureFile(ft),
                    rnd
                ).toStr)
        // Exits the JVM explicitly, which also closes any image windows opened in GUI mode.
        sys.exit(0)
   }
}
