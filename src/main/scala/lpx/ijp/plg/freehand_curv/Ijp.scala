/*
 * Measures how a freehand line bends, point by point, and reports the results. config checks that
 * the current image has a freehand line of length at least 2, hands the option args to input, and
 * returns a deferred action. That action runs procFreeLine, which straightens the image along the
 * line and resamples the line to one point per straightened column. It then measures angle,
 * curvature and mean column intensity at every point lying distance points from both ends. The
 * flags choose whether results go to a results window, a new three-slice image or plots.
 */
package lpx.ijp.plg.freehand_curv

import ij.IJ
import ij.ImagePlus
import ij.gui.PolygonRoi
import ij.gui.Roi
import ij.plugin.Straightener
import lpx.ijp.lib.Geom
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoi

object Ijp extends LpxPlugIn {

  /**
   * Offset, in resampled points, from each measured point to its two neighbours; the same number
   * of points is dropped from each end of the line.
   */
  private val distance = arg("distance", 10)
  private val writeToResultTable = arg("writeToResultTable", true)
  private val dispAsImg = arg("dispAsImg", false)
  private val plotCurvature = arg("plotCurvature", false)
  private val plotAngle = arg("plotAngle", false)
  private val plotIntensity = arg("plotIntensity", false)
  private val plotCurvatureVsIntensity = arg("plotCurvatureVsIntensity", false)

  def config(argStr: String): Option[() => Any] = {
    val imp = IJ.getImage()
    val roi = UtilRoi.getLine(imp) getOrElse (throw new IllegalArgumentException("freehand roi required"))
    assert(roi.getType() == Roi.FREELINE, "freehand roi required")
    assert(roi.getLength() >= 2, "length too short")

    input(
      distance,
      writeToResultTable,
      dispAsImg,
      plotCurvature,
      plotAngle,
      plotIntensity,
      plotCurvatureVsIntensity)
    
    Some(() => {
      // The cast relies on the FREELINE assertion above.
      val measured = procFreeLine(imp, roi.asInstanceOf[PolygonRoi], distance())
      
      if(writeToResultTable()) {
        UtilIj.resultWin("FreehandCurv", Seq("#curvature", "angle", "intensity")) { maker =>
          measured.foreach(m => maker.writeln(m.getResultStr()))
        }
      }
      
      if(dispAsImg()) {
        val istToDraw = Common.mkIst(imp)
        measured.foreach(m => m.drawToIst(istToDraw))
        
        UtilImg.show(istToDraw, imp, "cai")
      }
      
      if(plotCurvature() || plotAngle() || plotIntensity()) {
        val idxArr = Common.mkIdxArr(measured)
        
        if(plotCurvature()) plotByIdx(_.curv, "curv", imp, measured, idxArr)
        
        if(plotAngle()) plotByIdx(_.angle, "angle", imp, measured, idxArr)
        
        if(plotIntensity()) plotByIdx(_.intensity, "intensity", imp, measured, idxArr)
      }
      
      if(plotCurvatureVsIntensity()) {
        plotXY("curvatureVsIntensity", _.curv, "curv", _.intensity, "intensity", imp, measured)
      }
    })
  }

  /**
   * <p>
   * Assertion: roi is not null and roi.getType() == Roi.FREELINE
   */
  private def procFreeLine(imp: ImagePlus, roi: PolygonRoi, distance: Int): Array[Measured] = {
    // Straightened image with one column per point along the line; its rows run across the line's
    // width.
    val ipLine = {
      val lineWidth = imp.getProcessor().getLineWidth()
      (new Straightener()).straighten(imp, roi, lineWidth)
    }
    val ipLineHeight = ipLine.getHeight()

    // resample the line so that its points match the columns of the straightened image
    roi.fitSplineForStraightening()

    val floatPol = roi.getFloatPolygon()
    assert(ipLine.getWidth() == floatPol.npoints, "length mismatch")

    // For example, 100 points with distance 10 give indices 10 to 89, so 80 results.
    val retLen = floatPol.npoints - distance * 2
    assert(retLen >= 1, "length must be >= 2 * distance")

    val measureds = for (i <- distance until (floatPol.npoints - distance)) yield {
      val (ax, ay) = (floatPol.xpoints(i - distance), floatPol.ypoints(i - distance))
      val (bx, by) = (floatPol.xpoints(i), floatPol.ypoints(i))
      val (cx, cy) = (floatPol.xpoints(i + distance), floatPol.ypoints(i + distance))

      new Measured(
        x = bx,
        y = by,
        angle = Geom.angleOf3pts(ax, ay, bx, by, cx, cy).toFloat,
        curv = Geom.curvatureOf3pts(ax, ay, bx, by, cx, cy).toFloat,
        intensity = {
          // Sums column i over every row, that is, across the line's width at point b.
          val sum = (0 until ipLineHeight).foldLeft(0.0f) { (acc, j) => acc + ipLine.getf(i, j) }
          // average and round
          (sum / ipLineHeight).round
        })
    }

    // Undoes the spline fit so the selection returns to its drawn points, then redraws.
    roi.removeSplineFit()
    imp.draw();

    measureds.toArray
  }

  private def mkTitle(s: String, imp: ImagePlus) = {
    // getUniqueName keeps plot titles distinct when the same image is measured again.
    ij.WindowManager.getUniqueName(imp.getTitle() + " " + s)
  }

  private def plotByIdx(getter: Measured => Float, name: String, imp: ImagePlus, measured: Array[Measured], idxArr: Array[Double]) = {
    UtilIj.plot2d(title = mkTitle(name, imp),
      xLabel = "idx", yLabel = name,
      arrX = idxArr, arrY = Common.mkValueArr(measured, getter)).show()
  }

  private def plotXY(name: String, getterX: Measured => Float, nameX: String, getterY: Measured => Float, nameY: String, imp: ImagePlus, measured: Array[Measured]) = {
    val (xs, ys) = (Common.mkValueArr(measured, getterX), Common.mkValueArr(measured, getterY))
    UtilIj.plot2d(mkTitle(name, imp), nameX, nameY, xs, ys).show()
  }

}
