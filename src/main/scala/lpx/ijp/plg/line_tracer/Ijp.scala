/*
 * Plugin that reads tracing and drawing options, takes a start pixel from a single-point selection
 * and builds the per-slice trace-and-draw processor. A point on background moves to the nearest
 * non-zero pixel.
 */
package lpx.ijp.plg.line_tracer

import ij.ImagePlus

import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilRoi

object Ijp extends LpxPlugIn {

  private val connectLength = arg("connectLength", 20)

  private val startIsTerm = arg("startIsTerm", false)

  private val toClose = arg("toClose", false)

  private val to8linked = arg("to8linked", false)

  private val drawMode = arg("drawMode", Drawer.syms)

  private val sep1 = arg("-- drawMode --")

  private val itv = arg("itv", 10)

  override def config(argStr: String) =
    runWithGray{ imp: ImagePlus =>
      // A missing selection, or any shape other than a single point, is rejected before the
      // options dialog.
      val (x0, y0) = UtilRoi.get(imp) match {
        case Some(roi) if UtilRoi.isSinglePoint(roi) =>
          Common.searchStartPt(imp.getProcessor, UtilRoi.roi2xy(roi))
        case _ =>
          throw new IllegalArgumentException("point roi required")
      }

      input(connectLength, startIsTerm, toClose, to8linked, drawMode, sep1, itv, sep0, overwrite)

      val tracer = new Tracer((x0, y0), connectLength(), startIsTerm())

      // itv is passed through but matters only for the pointsDistItv mode.
      new TraceAndDraw(tracer, toClose(), to8linked(), Drawer.fromSym(drawMode.getSym, itv()))
    }

}
