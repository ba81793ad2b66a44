/*
 * Plugin entry that registers the current image onto a chosen reference image using matching point
 * selections on both. config shows a dialog, reads paired points from each image's ROI, checks
 * them, and returns a RegByRoi that later resamples the target stack onto the reference grid.
 */
package lpx.ijp.plg.reg_by_pol

import lpx.ijp.lib.LpxGenericDialog.Choice
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoi
import lpx.ijp.lib.WinList

object Ijp extends LpxPlugIn {
  private val refImg = arg("refImg", Choice.empty)
  private val mode = arg("regByPolMode", Seq('rigidBody, 'scaledRotation))
  private val interpolationMethodSym = arg("interpolation", Seq('bicubic, 'bilinear, 'nearestNeighbor))
  private val dispTargetXy = arg("dispTargetXy", false)

  /**
   * Codes match ImageJ's ImageProcessor interpolation constants, since TargetXys hands them to
   * setInterpolationMethod; the inverse map turns a code back into a symbol for the title.
   */
  val interpolationSym2int: Map[Symbol, Int] = Map('nearestNeighbor -> 0, 'bilinear -> 1, 'bicubic -> 2);
  val interpolationInt2sym = interpolationSym2int.map(_.swap)

  def config(argStr: String) = runWithRgb { impTgt =>
    val wl = WinList.all
    refImg.resetChoice(wl)
    input(refImg, mode, interpolationMethodSym, dispTargetXy, overwrite)

    val impRef = wl.getImp(refImg().idx)
    assert(if (impTgt == null) impRef != null else !(impTgt equals impRef), "refImg must be != targetImg")
    val tgtPts = UtilRoi.getPoints(impTgt)
    val refPts = UtilRoi.getPoints(impRef)
    assert(tgtPts.size >= 2, "number of target points must be >= 2")
    assert(tgtPts.size == refPts.size, "number of points must be equal")

    val (refNumX, refNumY) = UtilImg.dim(impRef.getProcessor)
    val interpolationMethod = interpolationSym2int(interpolationMethodSym.getSym)

    new RegByRoi(mode.getSym, refNumX, refNumY, tgtPts, refPts, interpolationMethod, dispTargetXy())
  }
}
