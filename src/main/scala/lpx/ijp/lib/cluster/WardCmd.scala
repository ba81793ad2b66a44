/*
 * A command-line tool that loads a feature file and picks labels, either from a group file or from
 * the file's own annotations. It clusters the selected normalized vectors with Ward and writes the
 * dendrogram to OUT.tif.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.carta.{FeatureFile, FeaturePattern, GroupMgr}

object WardCmd extends AppBase {
  def main(args: Array[String]) {
    if (args.length != 7) {
      usage("<ft.csv> <grp.csv> <T|M> <selector> <x> <y> <fontSize>")
    }
    val ftFilename = args(0)
    val grpFilename = args(1)
    // Only "m", in either case, selects marks. Any other value selects titles.
    val wantMark = args(2).toLowerCase match {
      case "m" ⇒ true
      case _ ⇒ false
    }
    val selector = args(3)
    val numX = args(4).toInt
    val numY = args(5).toInt
    val fontSize = args(6).toInt
    
    val ft = FeatureFile.loadFile(ftFilename)
    val anns = grpFilename match {
      case "-" ⇒
        if (wantMark)
          // With "-" as the group file, a mark is the first character of each annotation.
          ft.anns.map(_(0).toString)
        else
          ft.anns
      case file ⇒
        val grp = GroupMgr.loadFile(file)
        grp.mkTitlesOrMarks(ft, wantMark)
    }
    val fpSel = FeaturePattern.fromFeatureFile(ft) bySelectorStr selector
    val head = Ward.get(fpSel.filterVects(ft.normalizedVectors), Some(anns))
    
    UtilImg.saveAsTiff(Ward.mkImgAndDrawStr(head, Some(anns), numX, numY, fontSize), "OUT.tif")
  }
}
