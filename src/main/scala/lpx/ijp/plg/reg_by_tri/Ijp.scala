/*
 * Registers the current image stack by an affine map between triangles, against a chosen reference
 * image or against slice 0 of the stack itself. config fills the dialog choice, then returns a
 * deferred action that reads the ROIs, turns them into triangles and shows the result.
 */
package lpx.ijp.plg.reg_by_tri

import ij.IJ
import ij.gui.{Line, PolygonRoi, Roi}
import lpx.ijp.lib._

object Ijp extends LpxPlugIn {
  private val refImg = arg("refImg", LpxGenericDialog.Choice.empty)
  private val pad = arg("pad", false)

  override def config(argStr: String) = {
    val imp = IJ.getImage
    // The added head entry selects per-slice registration to slice 0 rather than to another
    // window.
    val wl = WinList.all addTitleToHead "* slice0 *"
    refImg resetChoice wl
    input(refImg, pad)

    Some(() => {
      val refIdx = refImg().idx
      val stack = if (wl isAdded refIdx) {
        RegByTri.procStkBySli0(imp.getStack, pad())
      } else {
        val roiRef = Option(wl getImp refIdx getRoi) getOrElse {
          throw new AssertionError("roi required in reference image")
        }
        val roiTgt = Option(imp.getRoi) getOrElse {
          throw new AssertionError("roi required in target image")
        }
        val roiType = roiRef.getType
        // A polygon triangle is never paired with a line-derived one.
        assert(roiType == roiTgt.getType, "roi type mismatch")
        RegByTri.procStkByRef(imp.getStack, roi2tri(roiTgt), roi2tri(roiRef).toMatrix, pad())
      }
      UtilImg.show(stack, imp, "reg")
    })
  }

  /* Makes a triangle from a triangle polygon ROI or a line ROI. */
  private def roi2tri(roi: Roi) = {
    import ij.gui.Roi._

    roi.getType match {
      case POLYGON =>
        val pol = roi.asInstanceOf[PolygonRoi]
        assert(pol.getNCoordinates == 3, "triangle ROI required")
        Triangle fromPolygon pol.getPolygon
      case LINE => Triangle fromHalfLine roi.asInstanceOf[Line]
      case _ => throw new IllegalArgumentException("unsupported roi type")
    }
  }

}
