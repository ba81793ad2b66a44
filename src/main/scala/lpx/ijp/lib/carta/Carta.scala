package lpx.ijp.lib.carta

import ij.WindowManager
import lpx.ijp.lib.{Img8, ImgBase, LpxGenericDialogInput, UtilImg}

/**
 * A Carta session from ImageJ: the ROIs of a feature file are laid out on a self-organising map by
 * their selected features; the map ("cl") shows their patches, cut from the current image if there
 * is one, with the marks of their groups, and its layout and score are printed.
 */
final class Carta {
  import Carta._

  def bootFromIj(): Unit = {
    input(ftFile, grpFile, pattern, somSize, generator, filler, score)
    val ft = FeatureFile.loadFile(ftFile())
    val grpMgr = if (grpFile() == "-") GroupMgr.empty else GroupMgr.loadFile(grpFile())
    // "-" keeps every feature; ":0,2" or a pattern file selects some.
    val fp = FeaturePattern.fromFeatureFile(ft).bySelectorStr(pattern())
    val cl = ClusterGeneratorCommon.fromStr(generator.getSym.name).get.generate(
      ft, Cluster.init.updateSomSize(somSize(), somSize()), fp.pat,
      ClusterFillerCommon.fromStr(filler.getSym.name).get)
    val impOrg = Option(WindowManager.getCurrentImage)
    val imgBase = impOrg.map(ImgBase(_)).getOrElse(Img8)
    UtilImg.show(cl.getPatchedImageProcessor(impOrg.map(_.getStack))(grpMgr, imgBase), "cl")
    println(cl.toStrsCompactMarkMap(grpMgr).mkString("\n"))
    if (grpMgr.groups.nonEmpty)
      println("score: %s".format(GroupScore.getScorerFromSym(score.getSym).eval(cl, grpMgr)))
  }
}

private object Carta extends LpxGenericDialogInput {
  private val ftFile = arg("featureFile", "ft.csv")
  private val grpFile = arg("groupFile", "-")
  private val pattern = arg("featurePattern", "-")
  private val somSize = arg("somSize", Cluster.Default.somSizeX)
  private val generator = arg("generator", Seq('blsom, 'etbs))
  private val filler = arg("filler", ClusterFillerCommon.args.map(Symbol(_)))
  private val score = arg("score", GroupScore.scorerSyms)
}
