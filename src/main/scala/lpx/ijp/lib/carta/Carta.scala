/*
 * Runs an interactive command session in a shell window: bootFromIj opens the window and hands
 * every entered line to exec, which splits it into words and lets run match them against fixed
 * command shapes. The commands replace the session's feature parameters, groups, scorer, map and
 * learner, or update the target in place. generate is where param is given its score function, and
 * generate and both optimizers redraw the "cl" image through showCl. An exception from a command
 * is printed and the session stays open.
 */
package lpx.ijp.lib.carta

import ij.{IJ, ImageStack, WindowManager}
import lpx.ijp.lib.{Img8, ImgBase, Util, UtilFile, UtilImg}
import lpx.ijp.lib.rng.RngBase

/**
 * A Carta session from ImageJ, in the "carta" shell window: each entered line is one command (its
 * first word names it, help lists them), and what it prints goes to the window. The session keeps
 * the feature file, its pattern and optimizer, the groups, the target image that the patches are cut
 * from, the last map ("cl") and the learner. Closing the window ends it.
 */
final class Carta {
  private var param = FeatureParamForCarta.init.clearFeatureFile
  /**
   * A val: loadTarget and setTarget change its contents, not the reference.
   */
  private val target = TargetImp.empty
  private var grpMgr = GroupMgr.empty
  private var cl = Cluster.init
  private var scorer = GroupScore.getScorerFromSym(GroupScore.scorerSyms.head)
  /**
   * Holds the ROIs of the "cl" image across its redraws in showCl.
   */
  private var roiHolder = new RoiHolderForClusterImp(None, "cl")
  private var learner = "decForest E G t 100 - -"
  private val rnd = RngBase()
  private var win: ShellWinIj = _

  def bootFromIj(): Unit = {
    // A saved current image is the first target; another one is not.
    Option(WindowManager.getCurrentImage).foreach(imp => util.Try(target.update(imp)))
    // The close callback reads win only when it is called, by which time the assignment has been
    // made.
    win = new ShellWinIj(80, 24, () => win.dispose())
    win.lineHandler = exec
  }

  /** runs one entered line; an error is printed */
  private def exec(line: String): Unit =
    // Only Exceptions are caught, so one bad line prints an error and the next line is still
    // handled.
    try run(Util.splitBySpaces(line)) catch { case e: Exception => println("error: " + e) }

  /** the target's stack when there is a target, and the image type of the patches cut from it */
  private def org: (Option[ImageStack], ImgBase) = {
    // With no target there is no stack, and patches default to Img8.
    val imp = if (target.isEmpty) None else Some(target.get)
    (imp.map(_.getStack), imp.map(ImgBase(_)).getOrElse(Img8))
  }

  private def showCl(newCl: Cluster): Unit = {
    cl = newCl
    // The ROIs are backed up before the image is replaced and recovered after it; roiHolder takes
    // the holder that backup returns.
    roiHolder = roiHolder.backup()
    val (ist, imgBase) = org
    val ip = cl.getPatchedImageProcessor(ist)(grpMgr, imgBase)
    // Reuses an open "cl" window by swapping its processor, and shows a new one only when none is
    // open.
    Option(WindowManager.getImage("cl")).fold(UtilImg.show(ip, "cl"))(imp => { imp.setProcessor(ip); imp })
    roiHolder.recover()
    println(cl.toStrsCompactMarkMap(grpMgr).mkString("\n"))
    // The score is printed only when groups are loaded.
    if (grpMgr.groups.nonEmpty) println("score: %s".format(scorer.eval(cl, grpMgr)))
  }

  private def updateParam(newParam: FeatureParamForCarta): Unit = {
    param = newParam
    println("rois: %d  pattern: %s".format(param.ftFile.numRois, param.pattern.getSelectorStr))
  }

  /**
   * Array patterns match only the exact word count, so a missing or extra word falls to the
   * unknown-command case; only updateOptimizerGaArg takes any number of words.
   */
  private def run(args: Array[String]): Unit = args match {
    case Array("loadFeatureFile", f) => updateParam(param.loadFeatureFile(f))
    case Array("updateByArff", f) => updateParam(param.updateByArff(f))
    case Array("updateByIp") => updateParam(param.updateByIp(IJ.getImage.getProcessor))
    case Array("clearFeatureFile") => updateParam(param.clearFeatureFile)
    case Array("loadFeaturePattern", f) => updateParam(param.loadFeaturePattern(f))
    case Array("updateFeaturePatternByStr", s) => updateParam(param.updateFeaturePatternByStr(s))
    case Array("setFeaturePatternToAll") => updateParam(param.setFeaturePatternToAll)
    case Array("randomizeFeaturePattern") => updateParam(param.randomizeFeaturePattern(rnd))
    case Array("updateOptimizerGaArg", _*) =>
      // The whole word array, command name included, is handed on.
      param = param.updateOptimizerGaArg(args)
      println(param.optimizer.gaArg.toStr)
    case Array("loadGroupFile", f) => grpMgr = GroupMgr.loadFile(f)
    case Array("loadTarget", f) => target.load(f)
    case Array("setTarget") => target.update(IJ.getImage)
    // size sets both SOM dimensions; an unknown generator or filler throws before anything
    // changes, and scorer is replaced before mkCl runs.
    case Array("generate", size, gen, fill, sc) =>
      val generator = ClusterGeneratorCommon.fromStr(gen).getOrElse(throw new IllegalArgumentException("generator: " + gen))
      val filler = ClusterFillerCommon.fromStr(fill).getOrElse(throw new IllegalArgumentException("filler: " + fill))
      scorer = GroupScore.getScorerFromStr(sc)
      val mkCl = (fp: FeaturePattern) =>
        generator.generate(param.ftFile, Cluster.init.updateSomSize(size.toInt, size.toInt), fp.pat, filler)
      // The score function builds a fresh map from Cluster.init for each pattern and returns the
      // pair of its score and that map.
      param = param.updateFeaturePatternToScoreFunc(fp => { val c = mkCl(fp); (scorer.eval(c, grpMgr), c) })
      showCl(mkCl(param.pattern))
    case Array("optimizeByGa") =>
      // The GA is given this file and, as printed, stops when it is deleted.
      val killFile = UtilFile.mkTmpFile("lpx-ijp-lib-carta-Carta-", ".killToStop")
      println("delete %s to stop GA".format(killFile))
      val (ist, imgBase) = org
      val best = FeaturePattern.optimizeByGa(param.optimizer.gaArg, param.pattern, rnd, ist, imgBase, grpMgr, killFile)
      // The best pattern is kept; the map is redrawn only when the result carries one.
      param = param.copy(pattern = best.code)
      best.clusterOpt.foreach(showCl)
      println("found: " + best.toStr)
    case Array("optimizeByRandom", maxIter, maxSec) =>
      val fp2sc = param.optimizer.gaArg.fp2sc
      // Starts from the current pattern's score and stops when any of the score, iteration or time
      // stoppers fires; maxSec is read as a Long.
      FeaturePattern.optimizeByRandom(fp2sc(param.pattern)._1, param.pattern, fp2sc, FeaturePattern.stopperOr(
        FeaturePattern.genStopperByScore(), FeaturePattern.stopperOr(
        FeaturePattern.genStopperByIter(maxIter.toInt), FeaturePattern.genStopperByTime(maxSec.toLong))), rnd) match {
        case Some((fp, _, newCl, count)) =>
          param = param.copy(pattern = fp)
          showCl(newCl)
          println("found at try %d: %s".format(count, fp.getSelectorStr))
        case None => println("none found better")
      }
    case Array("dendro") =>
      val imp = target.get
      UtilImg.show(Dendro.mkWithDefaultAttr().constructTree(param.ftFile, param.pattern)
        .mkIp(grpMgr, imp.getStack, ImgBase(imp)), "dendro")
    case Array("pieChart", width, rgbFile) =>
      UtilImg.show(PieChart.mkIp(width.toInt, cl, grpMgr, PieChart.loadRgbFile(rgbFile)), "pie")
    case Array("learner") =>
      learner = DialogSupLearnerFromCarta(learner)
      println(learner)
    case Array("help") => println(Carta.commands.mkString("\n"))
    case _ => println("unknown command: %s (help lists the commands)".format(args.mkString(" ")))
  }
}

private object Carta {
  /**
   * The help text, kept by hand alongside the cases in run; the generator, filler and scorer names
   * come from their own lists.
   */
  val commands = Seq(
    "loadFeatureFile FILE", "updateByArff FILE", "updateByIp  (the current image: one column a ROI)",
    "clearFeatureFile", "loadFeaturePattern FILE", "updateFeaturePatternByStr -|:I,J,..|FILE",
    "setFeaturePatternToAll", "randomizeFeaturePattern",
    "updateOptimizerGaArg NUMILD POPINILD MIGITV ITER NUMELITE PMUTFROMPREV PMUTCLONE PMUTCROSS PCROSS MAXSELECT",
    "loadGroupFile FILE", "loadTarget FILE", "setTarget  (the current image, saved)",
    "generate SOMSIZE GENERATOR FILLER SCORER  (shows the map \"cl\"; sets the optimizers' score)",
    "  GENERATOR: " + ClusterGeneratorCommon.args.mkString(" "),
    "  FILLER: " + ClusterFillerCommon.args.mkString(" "),
    "  SCORER: " + GroupScore.scorerStrs.mkString(" "),
    "optimizeByGa", "optimizeByRandom MAXITER MAXSEC", "dendro", "pieChart WIDTH RGBFILE", "learner", "help")
}
