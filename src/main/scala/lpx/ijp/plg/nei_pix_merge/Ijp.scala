/*
 * Asks for a mode and its parameters, then returns the processor for that mode. The merge modes
 * build a fresh cluster tree from the pixels; drawCut, drawCutSeries and save__ instead use the
 * tree text stored in the image property.
 */
package lpx.ijp.plg.nei_pix_merge

import ij.ImagePlus
import ij.ImageStack
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.UtilFile

/**
 * <p>
 * Plugin to merge neighbor pixels of an image.
 * </p>
 *
 */
object Ijp extends LpxPlugIn {

  private val mode = arg("neiPixMergeMode",
                         Seq('mergeByMean, 'mergeByMin, 'drawCut, 'drawCutSeries, 'save__))
  private val sep1 = arg("-- drawCut --")
  private val nCl = arg("numClusterDraw", 10)
  private val sep2 = arg("-- drawCutSeries --")
  private val stepFold = arg("stepFold", 2.0)

  override def config(argStr: String) = {
    runWithGray { (imp) =>
      input(mode, sep1, nCl, sep2, stepFold, sep0, overwrite)
      // A def, so the property is read and checked only in modes that use it; without it an
      // exception is thrown.
      def treeStr = Option(imp.getProperty(Common.ImpProp).asInstanceOf[String]) match {
        case Some(s) => s
        case None    => throw new IllegalArgumentException("not processed image")
      }
      def tree = TreeXyObj.buildFromStr(treeStr)
      mode.getSym match {
        case 'mergeByMean   => new MergeVectsInXyByMean(nCl())
        case 'mergeByMin    => new MergeVectsInXyByMin(nCl())
        case 'drawCut       => new TreeCut(tree, nCl())
        case 'drawCutSeries => new TreeCutSeries(tree, stepFold())
        case 'save__ =>
          val s = treeStr // fix it first
          // Reading the tree text before the dialog means an unprocessed image fails before any
          // file is chosen.
          val filename = UtilFile.selectByDialog("save data as...", "w")
          new ProcNotShow {
            def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit =
              UtilFile.string2file(s, filename)
          }
      }
    }
  }

}
