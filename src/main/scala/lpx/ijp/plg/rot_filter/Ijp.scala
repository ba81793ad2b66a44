/*
 * Plugin that builds a per-slice processor for a gray image from dialog arguments. The mask choice
 * lists matching windows, headed by a "not used" entry. When the image has a polygon ROI, each
 * slice becomes a table with one row per polygon vertex, built by `RotFilter.pickup`. Otherwise
 * `RotFilter.procSli` filters every pixel, writing `defaultVal` wherever a chosen mask holds 0.
 */
package lpx.ijp.plg.rot_filter

import ij.ImagePlus
import ij.process.ImageProcessor
import lpx.ijp.lib.LpxGenericDialog.Choice
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcConvUseZ
import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib.UtilRoi
import lpx.ijp.lib.WinList

object Ijp extends LpxPlugIn {
  import FilterGrp.filterSyms

  /**
   * Proc never reads `maskF` or `rotF` itself. Each slice's result comes only from `cb`, which
   * gets the slice and its 0-based z.
   */
  class Proc(
    maskFilter: FilterGrp.Filter, rotFilter: FilterGrp.Filter, cb: (ImageProcessor, Int) => ImageProcessor
  ) extends ProcConvUseZ {
    override def titlePostfix = mkTitle("rf")
    def procSliWithZ(ip: ImageProcessor, z: Int): ImageProcessor = cb(ip, z)
  }

  /**
   * True samples a line from the pixel outward over 360 degrees. False samples a line through the
   * pixel over 180 degrees.
   */
  private val halfLine = arg("halfLine", true)
  private val deltaAngle = arg("deltaAngle[degree]", 3.0, 1)
  private val radius = arg("radius[pix]", 10.0, 0)
  private val filterInMask = arg("filterInMask", filterSyms)
  private val filterRot = arg("filterRot", filterSyms)
  private val samplingRate = arg("samplingRate", 1.0, 1)
  /**
   * Samples within this distance of the center pixel are dropped before `filterInMask` is applied.
   */
  private val ignRadius = arg("ignRadius", 0.0, 0)
  private val defaultVal = arg("defaultVal", -1.0, 1)
  private val maskImg = arg("maskImg", Choice.empty)

  override def config(argStr: String) = runWithGray { imp: ImagePlus =>
    val winList = WinList.getSameXyz(imp) or WinList.getSameXy_z1(imp) addTitleToHead "* NOT USED *"
    maskImg resetChoice winList
    input(
      halfLine, deltaAngle, radius, filterInMask, filterRot, samplingRate, ignRadius, defaultVal,
      maskImg, overwrite)
    // The filters are resolved after `input`, so they reflect the dialog's choices.
    val maskF = FilterGrp(filterInMask.getSym)
    val rotF = FilterGrp(filterRot.getSym)
    UtilRoi.getPolygon(imp) match {
      case Some(pol) => {
        new Proc(maskF, rotF,
          { (ipSrc, z) =>
            RotFilter.pickup(
              ipSrc, pol, halfLine(), deltaAngle().toFloat, radius().toFloat,
              maskF, rotF, samplingRate().toFloat, ignRadius().toFloat)
          })
      }
      case _ => {
        new Proc(maskF, rotF, { (ipSrc, z) =>
          // Choosing the prepended head entry means no mask, so every pixel is filtered.
          val isSkipPix: Option[(Int, Int, Int) => Boolean] = if (winList isAdded maskImg().idx) {
            None
          } else {
            val istMask = imp2ist(winList getImp maskImg().idx)
            // Slices of a stack are numbered from 1 while z starts at 0, hence z + 1. A
            // single-slice mask is always read at slice 1. A mask pixel of 0 marks a pixel to
            // skip.
            val maskIsXyz = istMask.getSize match {
              case 1 => {
                val ipMask = istMask.getProcessor(1)
                (x: Int, y: Int, z: Int) => ipMask.get(x, y) == 0
              }
              case _ => {
                (x: Int, y: Int, z: Int) => istMask.getProcessor(z + 1).get(x, y) == 0
              }
            }
            Some(maskIsXyz)
          }
          RotFilter.procSli(
            ipSrc, z, halfLine(), deltaAngle().toFloat, radius().toFloat, maskF, rotF,
            samplingRate().toFloat, ignRadius().toFloat, defaultVal().toFloat, isSkipPix)
        })
      }
    }
  }
}
