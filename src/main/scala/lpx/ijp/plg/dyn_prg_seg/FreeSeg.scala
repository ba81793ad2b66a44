/*
 * Turns a rough ROI into a refined contour by finding a shortest path through a band image built
 * around the ROI. proc dispatches on mode. The current-ROI modes paint the ROI into a binary blob,
 * fill or outline, optionally dilate it, and then build a BandContour. For a closed shape the
 * BandContour spans the two boundaries of a ring. For an open line it spans the two sides of the
 * blob, split at the skeleton's end points. The ROI-manager mode takes ROIs in pairs and uses the
 * region covered by exactly one of the two. mkRoi then builds the band images, runs the Extractor
 * on them, maps band coordinates back through the X/Y maps and adds the polygon to the ROI
 * manager.
 */
package lpx.ijp.plg.dyn_prg_seg

import scala.annotation.tailrec
import scala.collection.mutable.ArrayBuffer

import ij.ImagePlus
import ij.ImageStack
import ij.gui.PolygonRoi
import ij.gui.Roi
import ij.process.ImageProcessor
import lpx.ijp.lib.ChainCode
import lpx.ijp.lib.ChainCodeCommon
import lpx.ijp.lib.ChainCodeExtractor4
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoi
import lpx.ijp.lib.UtilRoiMgr
import lpx.ijp.plg.bilevel_thin.BilevelThinZssh
import lpx.ijp.plg.bilevel_thin.Common
import lpx.ijp.plg.bin_pix_spec.Picker
import lpx.ijp.plg.filter2d.IjMax
import lpx.ijp.plg.roi_util.Painter
import lpx.ijp.plg.shortest_path.Extractor

class FreeSeg(
    closed: Boolean,
    mode: Symbol, dilate: Int, scaleX: Double, scaleY: Double,
    isEdge: Boolean, loPass: Double, hiPass: Double, debug: Boolean
) extends ProcNotShow {
  private val ext = new Extractor(1, true, false)
  private val rankMaxR05 = new IjMax(0.5)

  override def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit = {
    val ip = imp.getProcessor
    // ImageJ slice numbers start at 1; z is the 0-based index used to name the new ROI.
    val z = imp.getCurrentSlice - 1
    // There is no default case, so any other mode symbol throws a MatchError.
    mode match {
      case 'freeShapeCurRoiFill => procRoi(ip, imp2roi(imp), z, true)
      case 'freeShapeCurRoiDraw => procRoi(ip, imp2roi(imp), z, false)
      case 'freeLineCurRoi => procRoi(ip, imp2roi(imp), z, true)
      case 'freeShapeRoiMgr => procRoiMgr(ist)
    }
    imp.updateAndDraw()
  }

  private def procRoi(ipSrc: ImageProcessor, roi: Roi, z: Int, fill: Boolean
  ): Unit = {

    val (numX, numY) = UtilImg.dim(ipSrc)
    val ipBlob = Img8.mk(ipSrc)
    if (fill) {
      Painter.fillByRoiInSitu(ipBlob, 255, roi)
    } else {
      Painter.drawByRoiInSitu(ipBlob, 255, roi)
    }
    // A maximum filter of radius dilate thickens the blob before its boundaries are traced.
    if (dilate > 0) new IjMax(dilate).procSliInSitu(ipBlob)
    // After this the blob never touches the image edge when chain codes are extracted.
    clearSidesInSitu(ipBlob)
    if (debug) UtilImg.show(ipBlob, "blob")

    val bandIpMaker =
      if (closed) ip2bandContourForClosed(ipBlob)
      else ip2bandContourForOpened(ipBlob)

    UtilRoiMgr.addRoi(mkRoi(ipSrc, bandIpMaker, z))
  }

  /**
   * Open-line case: traces the whole blob boundary as one chain and finds the two end points of
   * the blob's skeleton. Each end point is snapped to its nearest boundary point, and the boundary
   * is split at those two points into two sides that become the band's edges.
   */
  private def ip2bandContourForOpened(ipBi: ImageProcessor): BandContour = {
    //
    // ChainCode of whole blob
    //
    val ccs = ChainCodeExtractor4.get(ipBi, 255)
    require(ccs.nonEmpty, "blob not found")
    val xysBase = ccs(0).toXys

    //
    // 端点検出と，ChainCodeが重複する点(endAcc, endBcc)を求める．
    //
    val (endA, endB) = getTerms(ipBi)
    val endAcc = xysBase(getNearIdx(xysBase, endA))
    val endBcc = xysBase(getNearIdx(xysBase, endB))

    //
    // 端点に応じてChainCodeを分割する．
    //
    val cc0 = splitCc(xysBase, endAcc, endBcc)
    // Both halves walk the boundary in its stored direction, one from A to B and the other from B
    // to A, so between them they cover the whole loop.
    val cc1 = splitCc(xysBase, endBcc, endAcc)

    //
    // Visualize
    //
    if (debug) {
      val ipEnd = Img8.mkRet(ipBi) { ip =>
        ip.set(endA._1, endA._2, 255)
        ip.set(endB._1, endB._2, 255)
      }

      val ipCc0 = Img8.mkRet(ipBi) { ip => cc0.draw(ip, 255) }
      val ipCc1 = Img8.mkRet(ipBi) { ip => cc1.draw(ip, 255) }
      UtilImg.show(Array(ipEnd, ipCc0, ipCc1), "endAndCc")
    }

    new BandContour(cc0, cc1, debug)
  }

  private def clearSidesInSitu(ip: ImageProcessor): Unit = {
    val (numX, numY) = UtilImg.dim(ip)
    for (y <- 0 until numY) {
      ip.set(0, y, 0); ip.set(numX - 1, y, 0)
    }
    for (x <- 0 until numX) {
      ip.set(x, 0, 0); ip.set(x, numY - 1, 0)
    }
  }

  /**
   * ROIs are consumed in consecutive pairs (0,1), (2,3), …, and each pair must lie on the same
   * slice; for example, 4 ROIs add 2 new contours. An odd count, or none at all, throws.
   */
  private def procRoiMgr(istSrc: ImageStack): Unit = {
    val (numX, numY, numZ) = UtilImg.dim(istSrc)
    val ips = UtilImg.ist2ips(istSrc)

    //
    // ROI
    //
    val nRoi = UtilRoiMgr.All.size
    require(nRoi > 0 && nRoi % 2 == 0, "even ROI required")
    val rois = UtilRoiMgr.All.rois

    for (i <- 0 until (nRoi / 2)) {
      //
      // ROI: get and check
      //
      val roiA = rois(i * 2)
      val roiB = rois(i * 2 + 1)
      val z = roi2z(roiA)
      require(z < numZ, "invalid z")
      require(z == roi2z(roiB), "z mismatch")

      //
      // add ouput ROI
      //
      UtilRoiMgr.addRoi(mkRoi(ips(z), rois2bandContour(numX, numY, roiA, roiB), z))
    }
  }

  /**
   * Closed case: a ring-shaped blob yields two boundary chains, with ccs(1) used as the outer band
   * edge and ccs(0) as the inner one. Zero chains, or more than two, throw.
   */
  private def ip2bandContourForClosed(ipBi: ImageProcessor): BandContour =
    ip2bandContourForClosed(ipBi, 0, 0, ipBi.getWidth, ipBi.getHeight)
  @tailrec private def ip2bandContourForClosed(
    ipBi: ImageProcessor,
    minX: Int, minY: Int, maxX: Int, maxY: Int
  ): BandContour = {
    //
    // In some case, Blob has holes to export two ChainCode.
    //

    val ccs = ChainCodeExtractor4.get(ipBi, 255, minX, minY, maxX, maxY)
    ccs.size match {
      case 0 => throw new IllegalArgumentException("blob not found")

      case 1 =>
        // retry by using thinning (skeletonization)
        val ipRetry = Common.ijSkel(ipBi)
        rankMaxR05.procSliInSitu(ipRetry)

        // remove thinned
        for (y <- minY until maxY; x <- minX until maxX) {
          if (ipBi.get(x, y) == 255) {
            ipRetry.set(x, y, if (ipRetry.get(x, y) == 0) 255 else 0)
          }
        }

        if (debug) UtilImg.show(ipRetry, "ipRetry")
        ip2bandContourForClosed(ipRetry, minX, minY, maxX, maxY)

      case 2 =>
        // chainCode of whole blob
        val ccLargeArea = ccs(1)
        val ccSmallArea = ccs(0)
        new BandContour(ccLargeArea, ccSmallArea, debug)

      case size =>
        if (debug) UtilImg.show(ipBi, "ipBi")
        throw new IllegalArgumentException(f"too much blobs ($size%s)")
    }
  }

  /**
   * Rasterises both ROIs; pixels inside exactly one of them form the band blob, and the bounding
   * box of those pixels limits the chain-code search.
   */
  private def rois2bandContour(numX: Int, numY: Int, roiA: Roi, roiB: Roi
  ): BandContour = {
    //
    // ip for A xor B
    //
    val ipA = getIp(roiA, numX, numY)
    val ipB = getIp(roiB, numX, numY)

    var (minX, minY) = (Int.MaxValue, Int.MaxValue)
    var (maxX, maxY) = (Int.MinValue, Int.MinValue)
    val ipFill = Img8.mk(numX, numY)
    var (nOr, nXor) = (0, 0)
    for (y <- 0 until numY; x <- 0 until numX) {
      if (ipA.get(x, y) != 0 || ipB.get(x, y) != 0) nOr += 1

      if (ipA.get(x, y) != ipB.get(x, y)) {
        ipFill.set(x, y, 255); nXor += 1

        if (x < minX) minX = x
        if (y < minY) minY = y
        if (x > maxX) maxX = x
        if (y > maxY) maxY = y
      }
    }

    require(nXor > 0, "blob not found")
    // Requires the two ROIs to overlap somewhere: for disjoint ROIs every covered pixel is in the
    // XOR, so nXor == nOr; if A lies inside B, nXor = |B| - |A|, which is less than |B|.
    require(nXor < nOr, "blob not crossed")

    clearSidesInSitu(ipFill)
    // Adding 1 makes the maxima exclusive bounds, which is how the retry loop iterates (minX until
    // maxX).
    ip2bandContourForClosed(ipFill, minX, minY, maxX + 1, maxY + 1)
  }

  /**
   * Builds the band images, traces a path in band space and maps it back to float image
   * coordinates. Points are then rounded, and the result becomes a TRACED_ROI polygon when closed
   * or a FREELINE otherwise, named after slice z.
   */
  private def mkRoi(ipSrc: ImageProcessor, bc: BandContour, z: Int): Roi = {
    val (ipBandSrc, ipBandX, ipBandY) =
      bc.mkBandIps(ipSrc, scaleX, scaleY, isEdge, loPass, hiPass)
    require(ipBandSrc.getHeight >= 4, "band width must be >= 4")

    if (debug) {
      val ipsBand = Array(ipBandSrc, ipBandX, ipBandY)
      UtilImg.show(UtilImg.ips2ist(ipsBand), "band")
    }

    //
    // trace xys and show debug image
    //
    val xys =
      if (closed) traceForClosed(ipBandSrc, ipBandX, ipBandY)
      else traceForOpened(ipBandSrc, ipBandX, ipBandY)
    if (debug) {
      UtilImg.show(Img8.mkRet(ipSrc) { ip =>
        for ((x, y) <- xys) ip.set(x.round, y.round, 255)
      }, "contour")
    }

    //
    // make roi (with ignore some duplicated points)
    //
    val (xs, ys) = Util.accArr { (xs: ArrayBuffer[Int], ys: ArrayBuffer[Int]) =>
      for ((x, y) <- xys) {
        val xi = x.round
        val yi = y.round
        // Only consecutive repeats are dropped: for example, (3.4, 5.1) followed by (2.6, 4.9)
        // both round to (3, 5), so the second is skipped.
        if (xs.isEmpty || xs.last != xi || ys.last != yi) {
          xs += xi
          ys += yi
        }
      }
    }

    val roi = new PolygonRoi(xs, ys, xs.length, if (closed) Roi.TRACED_ROI else Roi.FREELINE)
    UtilRoiMgr.setName(roi, z)
    roi
  }

  private def traceForOpened(
    ipBandSrc: ImageProcessor,
    ipBandX: ImageProcessor, ipBandY: ImageProcessor
  ) = {
    // Each band pixel on the extracted path is replaced by the source coordinates stored in the
    // X/Y maps.
    ext.procSli(ipBandSrc).xys.map {
      case (xb, yb) => (ipBandX.getf(xb, yb), ipBandY.getf(xb, yb))
    }
  }

  private def traceForClosed(
    ipBandSrc: ImageProcessor,
    ipBandX: ImageProcessor, ipBandY: ImageProcessor
  ) = {
    // double wide of src
    val (numX, numY) = UtilImg.dim(ipBandSrc)
    // A closed band's first and last columns are neighbours on the contour. Laying the band twice
    // side by side lets the path search run across that seam, and closedXys receives the original
    // width numX.
    val numX2 = numX * 2
    val ipBandSrc2 = horizDouble(ipBandSrc, numX, numY, numX2)
    // The X/Y maps are doubled exactly like the source, including the one-row downward shift, so
    // that path coordinates index all three images consistently.
    val ipBandX2 = horizDouble(ipBandX, numX, numY, numX2)
    val ipBandY2 = horizDouble(ipBandY, numX, numY, numX2)
    if (debug) UtilImg.show(ipBandSrc2, "band2")

    val path = ext.procSli(ipBandSrc2)
    val xysInBand = path.closedXys(numX)

    if (debug) {
      val ipFill = path.mkFilledByteIp(127, true)
      for ((x, y) <- xysInBand) ipFill.set(x, y, 255)
      UtilImg.show(ipFill, "fill")
    }

    xysInBand.map {
      case (xb, yb) => (ipBandX2.getf(xb, yb), ipBandY2.getf(xb, yb))
    }
  }

  private def imp2roi(imp: ImagePlus): Roi = UtilRoi.get(imp) match {
    case Some(roi) => roi
    case _ => throw new IllegalArgumentException("roi not found")
  }

  /** (4a1) 到達点検出後の補助メソッド */
  private def calcDistSq(i: Int, j: Int, ends: Array[(Int, Int)]): Double = {
    val (x1, y1) = ends(i)
    val (x2, y2) = ends(j)
    val dx: Double = x1 - x2
    val dy: Double = y1 - y2
    dx * dx + dy * dy
  }

  /** (4a1) 端点位置を求める */
  private def getTerms(ipBi: ImageProcessor): ((Int, Int), (Int, Int)) = {

    //
    // thinned Blob
    //
    // thinning for getting Terns
    val ipThin = (new BilevelThinZssh(true, false, true)).procSli(rankMaxR05(ipBi))
    if (debug) UtilImg.show(ipThin, "thin")

    //
    // end points of linear blob
    //
    val ipEnd = (new Picker('end, 'draw, true)).procSli(ipThin)
    val (numX, numY) = UtilImg.dim(ipEnd)

    val ends = (for {
      y <- 0 until numY
      x <- 0 until numX
      if ipEnd.get(x, y) != 0
    } yield {
      (x, y)
    }).toArray
    // Fewer than two end pixels, for example from a blob whose skeleton forms a closed loop,
    // throws here.
    require(ends.length >= 2, "end point incomplete")

    ends.length match {
      case 2 => (ends(0), ends(1))
      case _ =>
        // With more than two ends, the farthest-apart pair is kept: for ends (0,0), (3,4) and
        // (10,0) the squared distances are 25, 100 and 65, so (0,0) and (10,0) win.
        var (end0, end1) = (ends(0), ends(1))
        var maxDistSq = Double.MinValue
        for {
          i <- 0 until ends.length
          j <- (i + 1) until ends.length
        } {
          val distSq = calcDistSq(i, j, ends)
          if (distSq > maxDistSq) {
            end0 = ends(i)
            end1 = ends(j)
            maxDistSq = distSq
          }
        }
        (end0, end1)
    }
  }

  /**
   * (4a) 端点に対し最近傍のChainCode成分を求める
   *
   * @return xysBaseのインデックス
   */
  private def getNearIdx(xysBase: Array[(Int, Int)], end: (Int, Int)): Int = {
    val (x, y) = end
    var minDist = Double.MaxValue
    var res = 0
    // The comparison is strict, so when two boundary points are equally near, the lower index is
    // kept.
    for (i <- xysBase.indices) {
      val (x3, y3) = xysBase(i)
      val dist = math.hypot(x - x3, y - y3)
      if (dist < minDist) {
        minDist = dist
        res = i
      }
    }
    res
  }

  /** (4b1) ChainCode分割の補助メソッド．循環して値を返す */
  private def getXy(i: Int, xysBase: Array[(Int, Int)]) =
    xysBase(i % xysBase.length)

  /** (4b) 指定点でChainCodeを分割する */
  private def splitCc(
    xysBase: Array[(Int, Int)], pxy: (Int, Int), qxy: (Int, Int)
  ): ChainCode = {
    //
    // 起点idxを求める
    //
    val (px, py) = pxy
    val (qx, qy) = qxy
    // The index of p is found by a wrapping scan from 0, and the walk begins one point after it.
    var idx = {
      var idx0 = 0
      var find = false
      while (!find) {
        val (x, y) = getXy(idx0, xysBase)
        if (x == px && y == py) find = true
        else idx0 += 1
      }
      idx0 + 1
    }

    // Each step from the previous point must be a single 4-neighbour move, encoded as N/S/W/E; a
    // diagonal move or a repeated point throws. The walk ends on reaching q, with q's step as the
    // last code, and getXy lets an end-to-start walk pass the array end and continue at 0.
    val cc = Util.accArr { (acc: ArrayBuffer[Byte]) =>

      //
      // 一筆書きのように順にchain codeを作製
      //
      var lastX = px
      var lastY = py
      var continue = true

      while (continue) {
        val (x, y) = getXy(idx, xysBase)
        val dx = x - lastX
        val dy = y - lastY
        if (dx == 0 && dy == -1) {
          acc += ChainCodeCommon.N
        } else if (dx == 0 && dy == 1) {
          acc += ChainCodeCommon.S
        } else if (dx == -1 && dy == 0) {
          acc += ChainCodeCommon.W
        } else if (dx == 1 && dy == 0) {
          acc += ChainCodeCommon.E
        } else {
          // must not happen
          throw new IllegalStateException("Not 4-neighbor.")
        }

        if (x == qx && y == qy) {
          continue = false
        } else {
          idx += 1
          lastX = x
          lastY = y
        }
      }
    }
    new ChainCode(px, py, cc)
  }

  /**
   * An ROI without a stored slice is treated as slice 0.
   */
  private def roi2z(roi: Roi): Int = UtilRoiMgr.roi2z(roi).getOrElse(0)
  private def getIp(roi: Roi, numX: Int, numY: Int): ImageProcessor = {
    Img8.mkRet(numX, numY) { ip =>
      Painter.fillByRoiInSitu(ip, 255, roi)
    }
  }

  /** 横に二倍充填した画像を作製 */
  private def horizDouble(
    ip: ImageProcessor,
    numX: Int, numY: Int, numX2: Int
  ): ImageProcessor = {
    // The output has numX2 columns and numY + 2 rows: the source is copied into rows 1..numY at
    // offsets 0 and numX, and the top and bottom rows are set to Float.MinValue.
    ImgF.mkRet(numX2, numY + 2) { ipDst =>
      val (ipNumX, ipNumY) = UtilImg.dim(ip)
      for {
        y <- 0 until ipNumY; x <- 0 until ipNumX
      } {
        val value = ip.getf(x, y)
        ipDst.setf(x, y + 1, value)
        ipDst.setf(x + numX, y + 1, value)
      }
      for (x <- 0 until numX2) {
        ipDst.setf(x, 0, Float.MinValue)
        ipDst.setf(x, numY + 1, Float.MinValue)
      }
    }
  }
}
