/*
 * Turns a line selection across a stack into a kymograph: each slice becomes one row of
 * intensities sampled along the line, so x is position and y is slice. Straight lines are read
 * with Line.getPixels on each slice. Polylines and freehand lines are resampled at unit spacing
 * and read with interpolation. Colour stacks go band by band through ImgC.withBand.
 */
package lpx.ijp.plg.dyn_prof

import scala.Array.canBuildFrom
import ij.ImagePlus
import ij.ImageStack
import ij.gui.Line
import ij.gui.PolygonRoi
import ij.gui.Roi
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.UtilImg

private object Kymograph {
  def procStk(istSrc: ImageStack, roi: Roi) = {
    val ist2kym =
      if (roi.getType == Roi.LINE)
        (ist: ImageStack) ⇒ procStkLine(ist, roi.clone.asInstanceOf[Line])
      else
        (ist: ImageStack) ⇒ procStkNonLine(ist, roi)
    if (ImgC.is(istSrc)) {
      ImgC.withBand(istSrc, (istBand: ImageStack) ⇒
        UtilImg.ip2ist(ist2kym(istBand))
      )
    } else {
      UtilImg.ip2ist(ist2kym(istSrc))
    }
  }
  private def procStkLine(ist: ImageStack, line: Line) = {
    val impTmp = new ImagePlus
    impTmp.setProcessor("", ist.getProcessor(1))
    impTmp.setRoi(line)
    // The row width comes from one getPixels call, and every row is written with that width.
    val numX = line.getPixels.length
    val numY = ist.getSize
    ImgF.mkRet(numX, numY) { ipDst ⇒
      for (y ← 0 until numY) {
        val impTmp = new ImagePlus
        impTmp.setProcessor("", ist.getProcessor(y + 1))
        impTmp.setRoi(line)
        line.setImage(impTmp)
        val vals = line.getPixels
        for (x ← 0 until numX) {
          ipDst.setf(x, y, vals(x).toFloat)
        }
      }
    }
  }
  private def procStkNonLine(ist: ImageStack, roi: Roi) = {
    val (xs, ys) = getArrXy(roi)
    val numX = xs.length
    val numY = ist.getSize
    val ips = UtilImg.ist2ips(ist)
    ImgF.mkRet(numX, numY) { ipDst ⇒
      for (y ← 0 until numY) {
        val ipTgt = ips(y)
        for (x ← 0 until numX) {
          ipDst.putPixelValue(x, y, ipTgt.getInterpolatedPixel(xs(x), ys(x)))
        }
      }
    }
  }
  /**
   * @return: (Array[x], Array[y])
   */
  private def getArrXy(roi: Roi) = {
    val roiType = roi.getType
    // Any other shape fails here, so procStkNonLine accepts only polyline and freehand lines.
    assert(roiType == Roi.POLYLINE || roiType == Roi.FREELINE, "unsupported ROI type")
    getArrXyFromPolygonRoi(roi)
  }
  /**
   * never mind if the kymo-line oversteps ROI
   */
  private def getArrXyFromPolygonRoi(roi: Roi) = {
    val polRoi = roi.asInstanceOf[PolygonRoi]
    val n = polRoi.getNCoordinates
    // Polygon coordinates are relative to the bounding box, so the box origin is added when
    // samples are placed.
    val (x, y, r) = (polRoi.getXCoordinates, polRoi.getYCoordinates, roi.getBounds)
    val (xbase, ybase) = (r.x, r.y)
    var length = 0.0
    val (segLengths, dx, dy) = (Array.ofDim[Double](n), Array.ofDim[Int](n), Array.ofDim[Int](n))
    for (i ← 0 until n - 1) {
      val xdelta = x(i + 1) - x(i)
      val ydelta = y(i + 1) - y(i)
      val segLength = math.hypot(xdelta, ydelta)
      length += segLength
      segLengths(i) = segLength
      dx(i) = xdelta
      dy(i) = ydelta
    }
    val (xs, ys) = (Array.ofDim[Double](length.toInt), Array.ofDim[Double](length.toInt))
    // leftOver carries the fraction of the last step into the next segment, so the spacing stays
    // at 1 pixel across vertices.
    var (leftOver, distance) = (1.0, 0d)
    for (i ← 0 until n) {
      val len = segLengths(i)
      // The last entry of segLengths is never set and stays 0, so it is skipped.
      if (len != 0.0) {
        val (xinc, yinc) = (dx(i) / len, dy(i) / len)
        val start = 1.0 - leftOver
        val len2 = len - start
        val n2 = len2.toInt
        var (rx, ry) = (xbase + x(i) + start * xinc,
          ybase + y(i) + start * yinc)
        for (j ← 0 to n2) {
          val index = distance.toInt + j
          // Example: one segment of length 3.0 gives a 3-slot array, but j runs from 0 to 3, so
          // the end-point sample at index 3 is dropped.
          if (index < xs.length) { // in case that the selection oversteps
            xs(index) = rx
            ys(index) = ry
          }
          rx += xinc
          ry += yinc
        }
        distance += len
        leftOver = len2 - n2
      }
    }
    (xs, ys)
  }
}
