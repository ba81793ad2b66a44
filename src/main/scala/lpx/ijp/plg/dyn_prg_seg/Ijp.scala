/*
 * ImageJ plugin entry point: declares the dialog parameters, runs on a grey image and builds one
 * processor according to dpsMode. The four free* modes all build FreeSeg, and freeLineCurRoi is
 * the only one that passes closed = false. polar builds PolarSeg over either the whole-image
 * rectangle or every ROI in the ROI manager. preprocess builds PreprocessType1, which starts from
 * the image's point ROI, or PreprocessType2, which scores every pixel with the chosen draw
 * measure.
 */
package lpx.ijp.plg.dyn_prg_seg

import ij.gui.Roi
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcBase
import lpx.ijp.lib.UtilRoi
import lpx.ijp.lib.UtilRoiMgr

object Ijp extends LpxPlugIn {
  val mode =
    arg("dpsMode", Seq(
      'preprocess,
      'freeShapeCurRoiFill, 'freeShapeCurRoiDraw, 'freeLineCurRoi,
      'freeShapeRoiMgr, 'polar, 'preprocess))

  private val sep1 = arg("-- free* ---")
  private val dilate = arg("dilate", 0)
  private val scaleX = arg("scaleX", 1.0)
  private val scaleY = arg("scaleY", 2.0)
  private val isEdge = arg("isEdge", true)
  private val loPass = arg("loPass", 3.0)
  private val hiPass = arg("hiPass", 10.0)

  private val sep2 = arg("-- polar --")
  private val target = arg("target", Seq('whole, 'roiMgr))

  private val sep3 = arg("-- preprocess --")
  private val ppMode = arg("preprocessMode", Seq('type1, 'type2))
  private val aboveZero = arg("aboveZero", true)
  private val maxTrace = arg("maxTrace", 20)

  private val draw = arg("draw(type2)", Seq(
    'numPixsAll, 'numPixsLongest, 'numPixsLonger, 'difPixsLongestShortest,
    'difPixsLongerShorter, 'sumIntsAll, 'sumIntsLongest, 'sumIntsLonger,
    'difIntsLongestShortest, 'difIntsLongerShorter))

  private val debug = arg("debug", false)

  override def config(argStr: String): Option[() => Any] = {
    runWithGray { imp =>
      input(mode, sep1, dilate, scaleX, scaleY, isEdge, loPass, hiPass,
        sep2, target,
        sep3, ppMode, aboveZero, maxTrace, draw,
        sep0, debug, overwrite)

      // Parameter values are read here, after input(...) has shown the dialog; a mode symbol
      // without a case below throws a MatchError.
      val proc: ProcBase = mode.getSym match {
        case sym @ 'freeShapeCurRoiFill =>
          new FreeSeg(
            true, sym, dilate(), scaleX(), scaleY(), isEdge(), loPass(),
            hiPass(), debug())
        case sym @ 'freeShapeCurRoiDraw =>
          new FreeSeg(
            true, sym, dilate(), scaleX(), scaleY(), isEdge(), loPass(),
            hiPass(), debug())
        case sym @ 'freeLineCurRoi =>
          new FreeSeg(
            false, sym, dilate(), scaleX(), scaleY(), isEdge(), loPass(),
            hiPass(), debug())
        case sym @ 'freeShapeRoiMgr =>
          new FreeSeg(
            true, sym, dilate(), scaleX(), scaleY(), isEdge(), loPass(),
            hiPass(), debug())

        case 'polar =>
          val rois = target.getSym match {
            // The whole-image rectangle is a single ROI, so the check below can only fail for an
            // empty ROI manager.
            case 'whole => Array(new Roi(0, 0, imp.getWidth, imp.getHeight))
            case 'roiMgr => UtilRoiMgr.getAll
          }
          assert(rois.nonEmpty, "roiManager is empty")
          new PolarSeg(rois)

        case 'preprocess =>
          ppMode.getSym match {
            case 'type1 => new PreprocessType1(
              UtilRoi.getPointRoi(imp), aboveZero(), maxTrace())
            case 'type2 => new PreprocessType2(
              aboveZero(), maxTrace(), draw.getSym)
          }
      }
      proc
    }
  }
}
