/*
 * Closed polygon with real-valued vertices. It measures edge lengths including the closing edge
 * and draws itself into an ImageProcessor in several modes. It turns into a GDescriptor by forward
 * DFT, with each vertex read as x + iy, and it scales about the origin.
 */
package lpx.ijp.plg.descriptor

import ij.process.ImageProcessor
import lpx.ijp.plg.roi_util.Painter
import ij.gui.PolygonRoi
import ij.gui.Roi

class Polygon(xs: Array[Double], ys: Array[Double]) {
  val numPts = xs.size
  
  lazy val meanX = xs.sum / numPts
  lazy val meanY = ys.sum / numPts
  
  private def getDeltas: Array[Double] = {
    (0 until numPts).map{i =>
      // Wrapping to 0 adds the closing edge, so 3 points give the edges 0–1, 1–2 and 2–0.
      val j = (i + 1) % numPts
      val dx = xs(i) - xs(j)
      val dy = ys(i) - ys(j)
      math.hypot(dx, dy)
    }.toArray
  }
  
  /**
   * Every call recomputes all the edge lengths.
   */
  def minDelta = getDeltas.min
  def maxDelta = getDeltas.max
  /**
   * Divides by numPts because a closed polygon has as many edges as vertices.
   */
  def averageDelta = getDeltas.sum / numPts
  
  def approximatedPerimeter = getDeltas.sum
  
  def coordinatesStr: String = {
    (xs zip ys).map{case (x, y) => s"($x, $y)"}.mkString(" ")
  }
  
  def drawInSitu(ip: ImageProcessor, drawMode: Symbol) = drawMode match {
    case 'dot => (xs zip ys).foreach{case (x, y) => ip.setf(x.round.toInt, y.round.toInt, 255)}
    case 'line => {
      ip.setValue(255)
      // Starting at the last vertex makes the first lineTo draw the closing edge.
      ip.moveTo(xs.last.round.toInt, ys.last.round.toInt)
      (xs zip ys).foreach{case (x, y) => ip.lineTo(x.round.toInt, y.round.toInt)}
    }
    case 'dotAndLine => {
      // Edges are drawn at 127 first, and vertices are then set to 255 so the dots stay distinct
      // on top of the lines.
      ip.setValue(127)
      ip.moveTo(xs.last.round.toInt, ys.last.round.toInt)
      (xs zip ys).foreach{case (x, y) => ip.lineTo(x.round.toInt, y.round.toInt)}
      (xs zip ys).foreach{case (x, y) => ip.setf(x.round.toInt, y.round.toInt, 255)}
    }
    case 'fill => {
      Painter.fillByRoiInSitu(ip, 255, toIjPolygonRoi())
    }
    // 'none draws nothing, and any symbol not listed throws a MatchError.
    case 'none =>
  }
  
  private def toIjPolygonRoi(roiType: Int = Roi.POLYGON) = {
    new PolygonRoi(xs.map(_.round.toInt), ys.map(_.round.toInt), numPts, roiType)
  }
  
  def getGDescriptor: GDescriptor = {
    val inReal = new Array[Double](numPts)
    val inImag = new Array[Double](numPts)
    val outReal = new Array[Double](numPts)
    val outImag = new Array[Double](numPts)
    
    for (i <- 0 until numPts) {
      inReal(i) = xs(i)
      inImag(i) = ys(i)
    }
    
    Dft.computeDft(false, inReal, inImag, outReal, outImag)
    
    new GDescriptor(outReal, outImag)
  }
  
  
  def scale(ratio: Double): Polygon = {
    // Multiplies raw coordinates, so scaling is about (0,0) and not the centroid: (10,4) at ratio
    // 2 becomes (20,8).
    new Polygon(xs.map(_ * ratio), ys.map(_ * ratio))
  }
}
