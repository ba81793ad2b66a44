/*
 * Measures line features on every slice of the current image when the returned action runs, and
 * writes one LineFeature table row per slice.
 */
package lpx.ijp.plg.line_feature

import ij.IJ
import lpx.ijp.lib.LpxGenericDialogInput
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilIj

object Ijp extends LpxGenericDialogInput with Util.AppBase with LpxPlugIn {
  def config(argStr: String) = {
    val imp = IJ.getImage

    Some(() => {
      val results = Measure.procStk(imp.getStack())
      val titles = UtilImg.ist2titles(imp.getStack).map(_.split("\n")(0))

      // Header names come from the first slice's result, which is the only one that records names.
      val cols = Array("title", "z", "sliceTitle") ++ results(0).nameArr
      UtilIj.resultWin("LineFeature", cols) { maker =>
        (0 until results.size).foreach(i =>
          maker.writeln("%s\t%s\t%s\t".format(imp.getTitle, i, titles(i)) +
            results(i).getArray.map(_.toString).mkString("\t"))
        )
      }
    })
  }
}
