/*
 * Builds one configured 3D filter for a plug-in run on a grayscale image. The object's fields
 * declare the dialog arguments, and config hands them all to input, then maps the chosen
 * neighborhood symbol to a neighborhood and the chosen filter symbol to a filter built on it. The
 * two point-ROI filters also take a start voxel from the image, while the angle histogram uses its
 * sphere, bin and file arguments instead of the neighborhood.
 */
package lpx.ijp.plg.filter3d

import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilRoi
import lpx.ijp.lib.UtilFile

object Ijp extends LpxPlugIn {

  /**
   * Every symbol listed here needs a matching case in the filter match inside config, or that
   * match throws a MatchError at run time.
   */
  private val filter = arg("filter", Seq('maxNei, 'minNei, 'medianNei, 'avgNei, 'sumNei, 'rangeNei,
    'removeIsolatedInNei,
    'peakNei, 'bottomNei, 'morphoOpenNei, 'morphoCloseNei, 'morphoOcNei, 'morphoCoNei, 'topHatNei, 'bottomHatNei,
    'volumeOfBlob, 'idOfBlob, 'randIdOfBlob, 'pickBlobFromPointRoiByNei, 'getPeakFromPointRoiByNei,
    'connCode,
    'thinShe09,
    'angleHistBySphere_))

  private val sep1 = arg("-- *Nei --")

  /**
   * Every symbol here likewise needs a case in the neighborhood match inside config.
   */
  private val neighbor = arg("neighbor", Seq('nei26, 'nei18, 'nei6, 'neiByRadius, 'nei2d4, 'nei2d8))
  /**
   * Read only when neighbor is neiByRadius.
   */
  private val neiRadius = arg("neiRadius", 3d)

  private val sep2 = arg("-- angleHistBySphere --")

  /**
   * These four arguments are read only by the angleHistBySphere_ case.
   */
  private val sphere1 = arg("sphereRadius1", 5d)
  private val sphere2 = arg("sphereRadius2", 5d)
  private val binSize = arg("binSize", 200)
  private val saveToFile = arg("saveToFile", false)

  def config(argStr: String) = runWithGray { imp =>
    input(filter, sep1, neighbor, neiRadius, sep2, sphere1, sphere2, binSize, saveToFile,
      sep0, overwrite)

    // The neighborhood is built before the filter is chosen, even for filters that never use it.
    val base = neighbor.getSym match {
      case Symbol("nei26") => Nei26
      case Symbol("nei18") => Nei18
      case Symbol("nei6") => Nei6
      case Symbol("neiByRadius") => new NeiByRadius(neiRadius())
      case Symbol("nei2d4") => Nei2d4
      case Symbol("nei2d8") => Nei2d8
    }

    filter.getSym match {
      case Symbol("maxNei") => new Max(base)
      case Symbol("minNei") => new Min(base)
      case Symbol("medianNei") => new Median(base)
      case Symbol("avgNei") => new Avg(base)
      case Symbol("sumNei") => new Sum(base)
      case Symbol("rangeNei") => new Range(base)
      case Symbol("removeIsolatedInNei") => new RemoveIsolated(base)
      case Symbol("peakNei") => new Peak(base)
      case Symbol("bottomNei") => new Bottom(base)
      case Symbol("morphoOpenNei") => new MorphoOpen(base)
      case Symbol("morphoCloseNei") => new MorphoClose(base)
      case Symbol("morphoOcNei") => new MorphoOc(base)
      case Symbol("morphoCoNei") => new MorphoCo(base)
      case Symbol("topHatNei") => new TopHat(base)
      case Symbol("bottomHatNei") => new BottomHat(base)
      case Symbol("volumeOfBlob") => new VolumeOfBlob(base)
      case Symbol("idOfBlob") => new IdOfBlob(base)
      case Symbol("randIdOfBlob") => new RandIdOfBlob(base)
      case Symbol("pickBlobFromPointRoiByNei") =>
        // the point ROI on the current slice gives the start voxel
        val (x, y, z) = UtilRoi.roi2xyz(
          UtilRoi.getPointRoi(imp).getOrElse(throw new IllegalArgumentException("point roi required")),
          imp.getCurrentSlice - 1)
        new BlobPicker(base, x, y, z)
      case Symbol("getPeakFromPointRoiByNei") =>
        val (x, y, z) = UtilRoi.roi2xyz(
          UtilRoi.getPointRoi(imp).getOrElse(throw new IllegalArgumentException("point roi required")),
          imp.getCurrentSlice - 1)
        new PeakGetter(base, x, y, z)
      // ConnCode and ThinShe09 are used as they stand and ignore the chosen neighborhood.
      case Symbol("connCode") => ConnCode
      case Symbol("thinShe09") => ThinShe09
      case Symbol("angleHistBySphere_") =>
        val file =
          // The file is chosen in a dialog opened in "w" mode before the histogram is built;
          // otherwise None is passed.
          if (saveToFile())
            Some(UtilFile.selectByDialog("save file", "w"))
          else None
        new AngleHistBySphere(sphere1(), sphere2(), binSize(), file)
    }
  }
}
