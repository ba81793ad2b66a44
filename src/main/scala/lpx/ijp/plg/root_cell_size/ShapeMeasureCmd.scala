/*
 * Command-line entry that opens an image, reads the QC from its single-point ROI and runs Measure
 * with display and debug off. It writes the layer and cell-border tables next to the image, as the
 * image name plus -layer.txt and -cellBorder.txt.
 */
package lpx.ijp.plg.root_cell_size

import ij.ImagePlus
import lpx.ijp.lib.UtilRoi
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilFile.lines2file
import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.UtilImg

object ShapeMeasureCmd extends AppBase {
  def main(args: Array[String]) {
    // arguments
    if (args.length != 4) usage("<intervalLayer> <allowGapForLayerTrace> <rootAxisUnit> <filename>")
    val intervalLayer = args(0).toFloat
    val allowGapForLayerTrace = args(1).toInt
    val rootAxisUnit = args(2).toFloat
    val imp = UtilImg.openOrRaise(args(3))
    val name = new UtilFile.Name(args(3))
    val dstFilenameLayers = name.withoutExt + "-layer.txt"
    val dstFilenameCellBorders = name.withoutExt + "-cellBorder.txt"

    new Measure(
      qc(imp),
      intervalLayer, allowGapForLayerTrace, rootAxisUnit, false, false, {
        case (layers, cellBorders) =>
          lines2file(layers, dstFilenameLayers)
          lines2file(cellBorders, dstFilenameCellBorders)
      }).proc(imp.getStack(), imp, null)
  }

  /**
   * Having no ROI, or any ROI other than a single point, raises IllegalArgumentException; the
   * plugin's shape mode uses this too.
   */
  def qc(imp: ImagePlus) = UtilRoi.get(imp) match {
    case Some(roi) if UtilRoi.isSinglePoint(roi) => UtilRoi.roi2xy(roi)
    case _ => throw new IllegalArgumentException("point roi required at QC")
  }
}
