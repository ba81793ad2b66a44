/*
 * Holds a set of pixels as parallel x and y coordinate arrays, with a companion that builds such
 * groups from images by flood fill, exact intensity or intensity range, and merges, filters or
 * averages over several groups. The outline polygon, perimeter, convex hull, chain codes and
 * ellipse fit all go through mkSurroundingIp. That method draws the group at 255 into a new image
 * with a one-pixel margin and returns the offset that callers add back to map results into the
 * group's own coordinates. Size and bounds are lazily cached, and the bounds read 0 for an empty
 * group. Intensity methods read a caller's image and skip group pixels that fall outside it.
 */
package lpx.ijp.lib

import collection.mutable, Util.AccTuple2

import ij.gui.{Roi, PolygonRoi, PointRoi, Wand}
import ij.process.{ImageProcessor, EllipseFitter}

import java.awt.Color

/**
 * Represent group of pixels within an image
 * While Weka Instances suites as ordinary data container for machine learning purpose, PixGrp
 * is supposed to be used with ImageProcessor, to handle pixel groups.
 **/
case class PixGrp(
  /** x coordinators of included pixels */
  xs: Array[Int], 
  /** y coordinators of included pixels */
  ys: Array[Int]
) {
  
  /**
   * Counts xs only; every constructor in this file builds xs and ys of equal length, and the loops
   * below index ys over the same range.
   */
  lazy val size = xs.size
  
  def toStr = Seq("[PixGrp]", "size:", size, "xsMin:", xsMin, "xsMax:", xsMax, "ysMax:", ysMax).mkString(" ")

  lazy val isEmpty = xs.isEmpty
  
  lazy val nonEmpty = !isEmpty
  
  lazy val toXys = xs zip ys
  
  /**
   * An empty group reports 0 rather than calling min on an empty array, which would throw.
   */
  lazy val xsMin = if (nonEmpty) xs.min else 0
  
  lazy val xsMax = if (nonEmpty) xs.max else 0

  lazy val ysMin = if (nonEmpty) ys.min else 0
  
  lazy val ysMax = if (nonEmpty) ys.max else 0
  
  /**
   * Drops the squared distance and keeps the coordinates of the closest pixel.
   */
  def nearestTo(xOther: Int, yOther: Int) = {
    val (dist, x, y) = nearestDistanceSqTo(xOther, yOther)
    (x, y)
  }
  
  /**
   * Linear scan that returns (squared distance, x, y) for the closest pixel. The strict < keeps
   * the first pixel in array order on ties. Example: pixels (0,0) and (3,4) queried from (3,0)
   * give 9 and 16, so the result is (9.0, 0, 0). An empty group throws at xs.head.
   */
  def nearestDistanceSqTo(xOther: Int, yOther: Int) = {
    var distSq = Double.MaxValue
    var x: Int = xs.head
    var y: Int = ys.head
    
    for ( (x1, y1) <- toXys) {
      val dx = x1.toDouble - xOther
      val dy = y1.toDouble - yOther
      val curDistSq = dx * dx + dy * dy
      if (curDistSq < distSq) {
        distSq = curDistSq
        x = x1
        y = y1
      }
    }
    
    (distSq, x, y)
  }
  
  /**
   * Minimum squared distance between any pixel pair, costing size times other.size steps. If other
   * is empty the loop never runs and Double.MaxValue comes back.
   */
  def nearestDistanceSqTo(other: PixGrp): Double = {
    var distSq = Double.MaxValue
    
    for ((xOther, yOther) <- other.toXys) {
      val curDistSq = nearestDistanceSqTo(xOther, yOther)._1
      if (curDistSq < distSq) {
        distSq = curDistSq
      }
    }
    
    distSq
  }

  def farTo(xOther: Int, yOther: Int) = {
    val (dist, x, y) = farDistanceSqTo(xOther, yOther)
    (x, y)
  }
  
  /**
   * Mirror of nearestDistanceSqTo: starts from Double.MinValue, keeps the first pixel on ties
   * through the strict >, and throws on an empty group.
   */
  def farDistanceSqTo(xOther: Int, yOther: Int) = {
    var distSq = Double.MinValue
    var x: Int = xs.head
    var y: Int = ys.head
    
    for ( (x1, y1) <- toXys) {
      val dx = x1.toDouble - xOther
      val dy = y1.toDouble - yOther
      val curDistSq = dx * dx + dy * dy
      if (curDistSq > distSq) {
        distSq = curDistSq
        x = x1
        y = y1
      }
    }
    
    (distSq, x, y)
  }

  
  /**
   * Example: xs 5..7 and ys 2..3 give start (4,1), stop (8,4) and a 5x4 image with the group drawn
   * shifted by (-4,-1). The returned (4,1) is what callers add to map local results back.
   */
  def mkSurroundingIp(): (ImageProcessor, Int, Int) = {
    if (nonEmpty) {
      // NOTE
      // the image has margins around the object by 1 pixel
      // for inner/outer boundary specification
      val startX = xsMin - 1
      val startY = ysMin - 1
      val stopX = xsMax + 1
      val stopY = ysMax + 1
      val numX = stopX - startX + 1
      val numY = stopY - startY + 1
      
      (mkIp(numX, numY, -startX, -startY), startX, startY)
    } else { // empty case
      (mkIp(1, 1, 0, 0), 0, 0)
    }
  }
  
  /**
   * A pixel counts as perimeter when any of its 4-neighbours in the margin image is 0. Thanks to
   * the margin, the neighbour reads stay inside the image.
   */
  def getPerimeterPixGrp(): PixGrp = {
    val (proc, dx, dy) = mkSurroundingIp()
    val (numX, numY) = UtilImg.dim(proc)
    
    val (arrX, arrY) = Util.accArr {(xs: mutable.ArrayBuffer[Int], ys: mutable.ArrayBuffer[Int]) => 
      
      // Moves the group into the margin image's local coordinates so it lines up with proc.
      for ( (srcX, srcY) <- this.shift(-dx, -dy).toXys) {
        if (srcX == 0 || srcX == numX - 1 || srcY == 0 || srcY == numY - 1 ||
            proc.get(srcX - 1, srcY) == 0 ||
            proc.get(srcX + 1, srcY) == 0 ||
            proc.get(srcX, srcY - 1) == 0 ||
            proc.get(srcX, srcY + 1) == 0) {
          // NO existence in 4-connectivity, means border pixel
          xs += srcX
          ys += srcY
        }
      }
    }
    
    // Shifts the found pixels back to the group's original coordinates.
    PixGrp(arrX, arrY).shift(dx, dy)
  }
  
  def shiftTo0() = shift(-xsMin, -ysMin)
  
  def shift(addX: Int, addY: Int) = PixGrp(xs.map(_ + addX), ys.map(_ + addY))
  
  /**
   * A size of 0 means "just large enough": max + 1 in that direction, so xsMax 9 gives width 10.
   * Pixels are drawn at 255 after adding dx and dy.
   */
  def mkIp(
    numX: Int = 0,
    numY: Int = 0,
    dx: Int = 0,
    dy: Int = 0
  ): ImageProcessor = {
    val useNumX = numX match {
      case 0 => if (nonEmpty) xsMax + 1 else 1
      case _ => numX
    }
    
    val useNumY = numY match {
      case 0 => if (nonEmpty) ysMax + 1 else 1
      case _ => numY
    }
    
    Img8.mkRet(useNumX, useNumY){ip => drawToIp(ip, 255, dx, dy) }
  }
  
  /**
   * The extractor runs on the margin image, and every code is translated back by the margin
   * offset; the 255 passed below matches the value mkIp draws.
   */
  private def toChainCodes(extractor: ImageProcessor => Array[ChainCode]): Array[ChainCode] = {
    val (ip, dx, dy) = mkSurroundingIp()
    extractor(ip).map(_.addXy(dx, dy))
  }
  def toChainCodes8() = toChainCodes(ChainCodeExtractor8.get(_, 255))
  def toChainCodes4() = toChainCodes(ChainCodeExtractor4.get(_, 255))
  def toLineChainCodes8() = toChainCodes(ChainCodeExtractor8.getThinLinesNotBranched(_, 255))
  def toLineChainCodes4() = toChainCodes(ChainCodeExtractor4.getThinLinesNotBranched(_, 255))
  
  def drawToIp(ipTgt: ImageProcessor, value: Int, dx: Int = 0, dy: Int = 0) {
    for (i <- 0 until size) {
      ipTgt.set(xs(i) + dx, ys(i) + dy, value)
    }
  }
  
  def drawToIpByFloat(ipTgt: ImageProcessor, value: Float, dx: Int = 0, dy: Int = 0) {
    // Passes the float's bit pattern as the int, for processors whose set stores the int as raw
    // float bits.
    drawToIp(ipTgt, java.lang.Float.floatToIntBits(value), dx, dy)
  }

  def drawToIpByColor(ipTgt: ImageProcessor, color: Color, dx: Int = 0, dy: Int = 0) {
    drawToIp(ipTgt, UtilColorSpace.RgbObj.fromAwtColor(color).toInt, dx, dy)
  }
  
  /**
   * Traces the group's outer boundary with the ImageJ Wand on the margin image and returns it in
   * the group's coordinates, or None for an empty group.
   */
  def toPolygonRoi(
    connect8: Boolean = true,
    allPoints: Boolean = false
  ): Option[PolygonRoi] = {
    if (isEmpty) {
      None
    } else {
      val wandMode = if (connect8) Wand.EIGHT_CONNECTED else Wand.FOUR_CONNECTED
      val roiType = if (allPoints) Roi.FREEROI else Roi.TRACED_ROI
      val (ip, dx, dy) = mkSurroundingIp()
      
      // Wand.allPoints is global state, so it is saved here and restored once tracing is done.
      val saveStatus = Wand.allPoints
      Wand.setAllPoints(allPoints)
      
      val wand = new Wand(ip)
      // The trace starts at local (0,1), a background margin pixel on the row of ysMin, and scans
      // right to the first pixel in 127..255; only the 255 pixels drawn by mkIp pass.
      wand.autoOutline(0, 1, 127.0, 255.0, wandMode)
      
      val polRoi = new PolygonRoi(wand.xpoints.map(_ + dx), wand.ypoints.map(_ + dy), wand.npoints, roiType)
      Wand.setAllPoints(saveStatus)
      
      Some(polRoi)
    }
  }
  
  def toIjPointRoi() = {
    new PointRoi(xs.clone(), ys.clone(), size)
  }
  
  /**
   * Length of the traced outline, or 0.0 for an empty group.
   */
  def getPerimeter(connect8: Boolean = true) = {
    toPolygonRoi(connect8, false).map(_.getLength).getOrElse(0.0)
  }
  
  /**
   * calculate the number of pixels neighboring to borders of the rectangular image
   * top-left corner pixel has 2 neighbors,
   * top-right corner pixel has 2 neighbors,
   * center-top pixel has 1 neighbor
   **/
  def nNeighborToBordersOfImg(imgNumX: Int, imgNumY: Int) = {
    def contains(x: Int, y: Int) = {
      (0 until size).exists(i => xs(i) == x && ys(i) == y)
    }
    
    // Scans the left and right columns over every row, then the top and bottom rows without their
    // end columns, so no border position is visited twice. Each visit is a linear search of the
    // group.
    var acc = 0
    for (y <- 0 until imgNumY) {
      if ( contains(0, y) ) acc += 1
      if ( contains(imgNumX - 1, y) ) acc += 1
    }
    for (x <- 1 until (imgNumX - 1)) {
      if ( contains(x, 0) ) acc += 1
      if ( contains(x, imgNumY - 1) ) acc += 1
    }
    
    acc
  }
  
  def getComplexity = Geom.getComplexity(size, getPerimeter(true))
  
  /**
   * Circularity, somehow same as 1.0 / getComplexity
   **/
  def getCircularity = {
    (1.0 / getComplexity) min 1.0 max 0.0
  }
  
  /**
   * Diagonal length of the bounding box
   **/
  def getDiagonalLength = {
    if (nonEmpty) {
      // Uses the coordinate spans, not spans + 1: xs 0..3 and ys 0..4 give 5.0.
      Math.hypot(xsMax - xsMin, ysMax - ysMin)
    } else {
      0.0
    }
  }  
    
  /**
   * Arithmetic mean of the coordinates; an empty group divides 0.0 by 0 and yields NaN.
   */
  def getCentroid = {
    var accX = 0.0
    var accY = 0.0
    
    for (i <- 0 until size) {
      accX += xs(i)
      accY += ys(i)
    }
    
    (accX / size, accY / size)
  }
  
  /**
   * Irregularity based on the farthest pixel from the centroid
   **/
  def getIrregularity = {
    // maxVal is the squared distance from the centroid to the farthest pixel. A single pixel gives
    // maxVal 0 and (1 + 0) / 1 - 1 = 0.
    val (cx, cy) = getCentroid
    
    var maxVal = 0.0
    
    for (i <- 0 until size) {
      val v = Math.pow(cx - xs(i), 2.0) + Math.pow(cy - ys(i), 2.0)
      if (v > maxVal) {
        maxVal = v
      }
    }
    
    (1.0 + Math.sqrt(Math.PI * maxVal)) / Math.sqrt(size) - 1.0
  }

  def getConvexHull = {
    // Hull of the 8-connected traced outline; None for an empty group.
    toPolygonRoi(true, false).map(roi => new PolygonRoi(roi.getConvexHull(), Roi.POLYGON))
  }
  
  // number of pixels with value 255
  private def count255(ip: ImageProcessor) = {
    (0 until ip.getPixelCount()).count(ip.get(_) == 255)
  }
  
  def getConvexHullArea: Int = {
    getConvexHull.map {hull => 
      // The hull mask marks inside pixels as 255, so their count gives the hull area in pixels.
      count255(hull.getMask())
    } getOrElse {
      0
    }
  }  
  
  def getConvexHullPerimeter: Double = {
    getConvexHull.map(_.getLength()) getOrElse {
      0.0
    }
  }
  
  /**
   * Group size over hull pixel count; 1.0 when there is no hull. Each call traces the outline and
   * builds the hull again.
   */
  def getConvexHullAreaRatio: Double = {
    getConvexHull.map {roi => 
      size.toDouble / count255(roi.getMask())
    } getOrElse {
      1.0
    }
  }
  
  def getConvexHullPerimeterRatio: Double = {
    // For an empty group both lengths are 0.0, so the ratio is NaN.
    getConvexHullPerimeter / getPerimeter(true)
  }
  
  def fitEllipse() = {
    val ef = new EllipseFitter()
    val (proc, dx, dy) = mkSurroundingIp()
    // Using the drawn image as its own mask limits the fit to the group's pixels.
    proc.setMask(proc)
    ef.fit(proc, null) // "imp" seems to be used to get calib only
    
    // Only the centre needs translating back; axis lengths and angle do not depend on position.
    ef.xCenter += dx.toDouble
    ef.yCenter += dy.toDouble
    
    ef
  }
  
  /**
   * Fits the ellipse twice, once for each axis. A circle gives 0.
   */
  def oblateness = 1.0 - fitEllipse.minor / fitEllipse.major
  
  /**
   * Keeps this group's pixels in their order, then appends each pixel of other not yet seen.
   * Duplicates inside other are skipped too, because setXys grows as pixels are added.
   */
  def merge(other: PixGrp) = {
    val accXs = mutable.ArrayBuffer(xs: _*)
    val accYs = mutable.ArrayBuffer(ys: _*)
    val setXys = mutable.Set(toXys: _*)
    
    for (xy <- other.toXys) {
      if (! setXys.contains(xy) ) {
        setXys += xy
        accXs += xy._1
        accYs += xy._2
      } // ignore existing pixel coors
    }
    
    PixGrp(accXs.toArray, accYs.toArray)
  }
  
  def getDistancesFrom(px: Double, py: Double): Array[Double] = {
    // Euclidean distance for each pixel, in the group's array order.
    for ((x, y) <- toXys) yield Math.hypot(x - px, y - py)
  }
  
  def distCentroidToAll = getDistancesFrom(getCentroid._1, getCentroid._2)
  
  /**
   * Measures from the perimeter group's own centroid, not from the full group's centroid.
   */
  def distCentroidToPeri = getPerimeterPixGrp().distCentroidToAll

  /**
   * create PixGrp with (x, y) which cb(x, y) == true
   **/
  def filter(cb: (Int, Int) => Boolean): PixGrp = {
    // Keeps the pixels in their original order; a callback that rejects all of them yields an
    // empty group.
    val buf = toXys.filter{case (x, y) => cb(x, y)}

    val (newXs, newYs) = buf.unzip
    PixGrp(newXs.toArray, newYs.toArray)
  }
  
  /**
   * intensities of the pixels of this group that lie inside ipTgt
   */
  def getIntensities(ipTgt: ImageProcessor): Array[Float] = {
    // Pixels outside ipTgt are skipped, so the result can be shorter than size, and its indices
    // need not match xs and ys.
    Util.accArr{acc: mutable.ArrayBuffer[Float] => 
      val (numX, numY) = UtilImg.dim(ipTgt)
      
      var i = 0
      while (i < size) {
        val x = xs(i)
        val y = ys(i)
        if (x >= 0 && x < numX && y >= 0 && y < numY) {
          acc += ipTgt.getf(x, y)
        }
        
        i += 1
      }
    }
  }
  
  /**
   * calculate min, max, four moments and median for pixels in this pixgrp
   * Calculate mode also.
   */
  def getIntensityFeatures(ipTgt: ImageProcessor) = {
    // Accumulates raw power sums of the values in doubles, plus the value list for median and
    // mode, over in-image pixels only. With no pixel inside, min stays Float.MaxValue and max
    // stays Float.MinValue.
    val (numX, numY) = UtilImg.dim(ipTgt)
    
    var sum1 = 0.0
    var sum2 = 0.0
    var sum3 = 0.0
    var sum4 = 0.0
    var min = Float.MaxValue
    var max = Float.MinValue
    
    val vals = Util.accArr{acc: mutable.ArrayBuffer[Float] => 
      var i = 0
      while (i < size) {
        val x = xs(i)
        val y = ys(i)
        if (x >= 0 && x < numX && y >= 0 && y < numY) {
          val v = ipTgt.getf(x, y)
          val v2 = v.toDouble * v
          sum1 += v
          sum2 += v2
          sum3 += v2 * v
          sum4 += v2 * v2
          if (v < min) min = v
          if (v > max) max = v
          acc += v
        }
        
        i += 1
      }
    }
    
    IntensityFeatures(min, max, vals.size, sum1, sum2, sum3, sum4, IntensityFeatures.getMedian(vals), IntensityFeatures.getMode(vals))
  }
  
  /**
   * find points A, B on perimeter, which can make line AB in longest length
   * and return the length of AB 
   * done with brute-force
   **/
  def getFarthestDistance = {
    // Compares each pair of perimeter pixels once (i < j), which is quadratic in the perimeter
    // size. With fewer than two perimeter pixels the result stays Double.MinValue.
    val peri = getPerimeterPixGrp().toXys
    
    var curFarthest = Double.MinValue
    
    for ( ((px, py), i) <- peri.zipWithIndex) {
      for ( (qx, qy) <- peri.drop(i + 1)) {
        val dist = Math.hypot(px - qx, py - qy)
        if (dist > curFarthest) {
          curFarthest = dist
        }
      }
    }
    
    curFarthest
  }
}

object PixGrp {	
  /**
   * Group with no pixels, returned when there is nothing to merge.
   */
  val empty = PixGrp(Array(), Array())
  
  /**
   * Merges left to right, so pixels of earlier groups come first and later duplicates are dropped.
   */
  def merge(grps: Array[PixGrp]) = grps.size match {
    case 0 => empty
    case _ => grps.reduceLeft(_ merge _)
  }
  
  def total(grps: Seq[PixGrp], cb: (PixGrp) => Double): Double = {
    var acc = 0.0
    for (grp <- grps) {
      acc += cb(grp)
    }
    acc
  }
  
  /**
   * Weights each callback value by group size. Sizes 2 and 6 with values 1 and 3 give (2 + 18) / 8
   * = 2.5. No groups, or only empty ones, give 0/0 = NaN.
   */
  def weightedMean(grps: Seq[PixGrp], cb: (PixGrp) => Double): Double = {
    var acc = 0.0
    var accSize = 0.0
    
    for (grp <- grps) {
      acc += cb(grp) * grp.size
      accSize += grp.size.toDouble
    }
    
    acc / accSize
  }

  /**
   * Both thresholds are inclusive.
   */
  def filterOutSmall(grps: Array[PixGrp], size: Int) = {
    grps.filter(_.size >= size)
  }
  
  def filterOutLarge(grps: Array[PixGrp], size: Int) = {
    grps.filter(_.size <= size)
  }
  
  /**
   * Scans in raster order; each nonzero pixel not yet reached seeds a flood fill that marks its
   * blob in the shared ipWork.
   */
  def getBlobs(ip: ImageProcessor, connect8: Boolean = true): Array[PixGrp] = {    
    val Reached = 1
    
    val (numX, numY) = UtilImg.dim(ip)
    val ipWork = Img8.mk(numX, numY)
    
    def isReached(x: Int, y: Int) = ipWork.get(x, y) == Reached
    
    def reach(x: Int, y: Int) { ipWork.set(x, y, Reached) }
    
    def isBlob(x: Int, y: Int) = ip.get(x, y) != 0
    
    def getBlobFrom(x0: Int, y0: Int): PixGrp = {
      getBlobWithCallbacks(numX, numY, x0, y0, connect8, isReached, reach, isBlob)
    }    
    
    // The guard is checked just before each fill runs, so pixels reached by earlier fills never
    // start a new blob. Blobs come out ordered by their first pixel in raster order.
    val buf = for (y0 <- 0 until numY; x0 <- 0 until numX; if (isBlob(x0, y0) && !isReached(x0, y0)) ) 
      yield getBlobFrom(x0, y0)
    
    buf.toArray
  }
  
  def getBlobsAndMerge(ip: ImageProcessor, connect8: Boolean = true, filterOutSmallSize: Int = 0) = {
    val bs = getBlobs(ip, connect8)
    // A size of 0 or less turns the filter off; the surviving blobs become one group.
    val bsFiltered = if (filterOutSmallSize <= 0) bs else filterOutSmall(bs, filterOutSmallSize)
    merge(bsFiltered)
  }

  /**
   * Same as getBlobs, retrieve blob from given seed coordinate
   */
  def getBlobFrom(ip: ImageProcessor, x0: Int, y0: Int, connect8: Boolean = true): PixGrp = {
    // Throws IllegalArgumentException when the seed is background.
    require(ip.get(x0, y0) != 0, "PixGrp.getBlobFrom: Foreground pixel must be specified as seed (%s, %s)." format (x0, y0))
    getBlobWithCallback(ip.getWidth, ip.getHeight, x0, y0, connect8, (x, y) => ip.get(x, y) != 0)
  }
  
  
  /** 
   * Same as getBlobFrom(ip...)
   * 
   * @param isBlob Callback to determine blob / not-blob
   */
  def getBlobWithCallback(numX: Int, numY: Int, x0: Int, y0: Int, connect8: Boolean, isBlob: (Int, Int) => Boolean): PixGrp = {
    // Each call gets a fresh visited image, so repeated calls do not see each other's marks.
    val Reached = 1
    
    val ipWork = Img8.mk(numX, numY)
    
    def isReached(x: Int, y: Int) = ipWork.get(x, y) == Reached
    
    def reach(x: Int, y: Int) { ipWork.set(x, y, Reached) }
    
    getBlobWithCallbacks(numX, numY, x0, y0, connect8,  isReached, reach, isBlob)
  }
  
  /**
   * Iterative depth-first fill with an explicit stack, so large blobs need no recursion. Pixels
   * come out in fill order, not raster order.
   */
  private def getBlobWithCallbacks(numX: Int, numY: Int, x0: Int, y0: Int, connect8: Boolean, 
      isReached: (Int, Int) => Boolean,
      reach: (Int, Int) => Unit,
      isBlob: (Int, Int) => Boolean): PixGrp = 
  {
    
    var todos = (x0, y0) :: Nil
    
    val (arrX, arrY) = Util.accArr {(xs: mutable.ArrayBuffer[Int], ys: mutable.ArrayBuffer[Int]) =>
  
      while (!todos.isEmpty) {
        val (x, y) = todos.head
        todos = todos.tail
      
        // skip points outside the canvas
        if ( ! (x < 0 || x >= numX || y < 0 || y >= numY ) ) {
          if ( !isReached(x, y) && isBlob(x, y) ) {                
            xs += x
            ys += y
            // Marking on acceptance means the same pixel, pushed again by several neighbours, is
            // dropped when popped a second time.
            reach(x, y)
              
            todos = (x - 1, y    ) :: todos
            todos = (x,     y - 1) :: todos
            todos = (x + 1, y    ) :: todos
            todos = (x,     y + 1) :: todos
            
            if (connect8) {
              todos = (x - 1, y - 1) :: todos
              todos = (x + 1, y - 1) :: todos
              todos = (x + 1, y + 1) :: todos
              todos = (x - 1, y + 1) :: todos
            }
          }
        }

      }
    }
    
    PixGrp(arrX, arrY)
  }
  
  /**
   * Create merged group from pixels within image which intensity == value
   **/
  def getByIntensity(ip: ImageProcessor, value: Int): PixGrp = {
    // Raster scan with exact equality on ip.get, merging every matching pixel into one group
    // regardless of connectivity.
    val (arrX, arrY) = Util.accArr {(xs: mutable.ArrayBuffer[Int], ys: mutable.ArrayBuffer[Int]) => 
      val (numX, numY) = UtilImg.dim(ip)
      var y = 0
      while (y < numY) {
        var x = 0
        while (x < numX) {
          if (ip.get(x, y) == value) {
            // bingo
            xs += x
            ys += y
          }
          x += 1
        }
        y += 1
      }
    }
    
    PixGrp(arrX, arrY)
  } 

  /**
   * Create merged group from pixels within image which intensity is in range of [min, max]
   **/
  def getByFloatIntensityRange(ip: ImageProcessor, min: Double, max: Double): PixGrp = {
    val (arrX, arrY) = Util.accArr {(xs: mutable.ArrayBuffer[Int], ys: mutable.ArrayBuffer[Int]) => 
      val (numX, numY) = UtilImg.dim(ip)
      var y = 0
      while (y < numY) {
        var x = 0
        while (x < numX) {
          val f = ip.getf(x, y)
          // Both ends of the range are inclusive and compared on getf values.
          if (f >= min && f <= max) {
            // bingo
            xs += x
            ys += y
          }
          x += 1
        }
        y += 1
      }
    }
    
    PixGrp(arrX, arrY)
  } 
  
  /**
   * Create merged group from pixels within image which intensity is in range of [min, max] for each slice
   **/
  def getByFloatIntensityRangeForeachSlice(ist: ij.ImageStack, min: Double, max: Double) = {
    // One group per slice, tagged with the z that UtilImg.mapIstZ passes along.
    UtilImg.mapIstZ(ist){(ip, z) =>
      PixGrpWithZ(getByFloatIntensityRange(ip, min, max), z)
    }
  }

}
