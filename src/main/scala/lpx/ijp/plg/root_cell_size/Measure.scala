/*
 * Measures an RGB annotation of a root around a QC point. getInfo snaps colours to five reference
 * colours and splits the result into inner-boundary, cell-border and outer-boundary masks. It
 * thins and traces these from the QC, fills the layer between the boundaries and splits its
 * skeleton into upper and lower traces. It then traces a medial axis through the root with
 * distances from the QC. proc turns the resulting LayerInfo and BorderInfo into text tables and
 * hands them to resultCallback.
 */
package lpx.ijp.plg.root_cell_size

import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.bilevel_thin.Common.ijSkel
import lpx.ijp.plg.color.RgbToNear
import lpx.ijp.plg.filter2d.IjMax
import lpx.ijp.plg.line_tracer.Common.searchStartPt
import lpx.ijp.plg.line_tracer.Drawer.PointsDist
import lpx.ijp.plg.line_tracer.Drawer.PointsDistItv
import lpx.ijp.plg.line_tracer.OpenTraced
import lpx.ijp.plg.line_tracer.Tracer
import lpx.ijp.plg.roi_util.Painter
import lpx.ijp.plg.bilevel_thin.BilevelThinWuTsai92
import lpx.ijp.plg.filter2d.EvacColor
import lpx.ijp.lib.UtilColorSpace

final class Measure(
    qc: (Int, Int),
    intervalLayer: Float, gapLayer: Int, rootAxisUnit: Float,
    dispImg: Boolean,
    debug: Boolean,
    resultCallback: (Array[String], Array[String]) => Unit) extends ProcNotShow {

  private val (qcX, qcY) = qc

  private val thin = ijSkel
  private val thinPreserveGray = new BilevelThinWuTsai92(true, false, false, false)
  private val rgbToNear = new RgbToNear(Array(
    (255, 255, 255), (0, 0, 255), (255, 0, 0), (0, 255, 0), (0, 0, 0)))
  private val evacColor = new EvacColor(
    UtilColorSpace.RgbObj.bytes2int(255, 255, 255),
    UtilColorSpace.RgbObj.bytes2int(0, 0, 0),
    false, false, false)

  /**
   * Only single-slice images are accepted; the optional display merges the medial axis,
   * cell-border points and layer mask into one colour image.
   */
  def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn) {
    // get info
    val ips = UtilImg.ist2ips(ist)
    require(ips.length == 1, "not supported stack image")
    val (layerInfo, borderInfo) = getInfo(ips(0))

    // disp medial axis
    if (dispImg) {
      val ipMedial = Img8.mkRet(imp.getProcessor()) { ip =>
        for (mp <- layerInfo.medialPosSeq) {
          ip.set(mp.x, mp.y, 255)
        }
      }
      val ipBorder = Img8.mkRet(imp.getProcessor()) { ip =>
        for ((x, y) <- borderInfo.bordersDown) {
          ip.set(x.round.toInt, y.round.toInt, 200)
        }
        for ((x, y) <- borderInfo.bordersUp) {
          ip.set(x.round.toInt, y.round.toInt, 255)
        }
      }
      val ipLayer = layerInfo.ipLayer.duplicate()
      UtilImg.show(
        ImgC.merge(ipMedial, ipBorder, ipLayer),
        imp, "rcsm")
    }

    // do process
    val layerStrs = Util.accArr[String] { layers =>
      layers += "#fromQc outerUpper outerLower innerUpper innerLower"
      for (diams <- layerInfo.getLayerDiameters(intervalLayer, rootAxisUnit)) {
        layers += diams.toStr
      }
    }
    val cellBorderStrs = Util.accArr[String] { cellBorders =>
      cellBorders += "#count fromQcUpper fromQcLower"
      for (borders <- borderInfo.getBorders) {
        cellBorders += borders.toStr
      }
    }
    resultCallback(layerStrs, cellBorderStrs)
  }

  /**
   * Starts at the skeleton pixel that searchStartPt picks for the QC and bridges gaps of up to
   * gapLayer pixels; the result is made 8-linked.
   */
  private def traceFromQcBothDir(ip: ImageProcessor) = {
    new Tracer(searchStartPt(ip, qc), gapLayer, false).trace(ip).get8Linked
  }

  private def traceFromSingleDir(ip: ImageProcessor, startPt: (Int, Int)) = {
    new Tracer(searchStartPt(ip, startPt), gapLayer, false).trace(ip).get8Linked
  }

  /**
   * Keeps only pixels equal to 255, dropping the grey 127 line that closes the root region.
   */
  private def removeGray(ip: ImageProcessor): ImageProcessor = {
    Img8.PixelWise.notArgTo0(255f, ip)
  }

  /**
   * Cuts the trace at its pixel nearest the QC, taking the first if several tie, and drops that
   * pixel. The half before the cut is reversed so both halves run away from the QC. The halves are
   * compared at their 10th pixel, or the last pixel of the shorter half, and the one with the
   * smaller y is returned first as the upper. Both halves must be non-empty.
   */
  private def splitTrLayer(tr: OpenTraced) = {
    // split to two
    val idx = {
      val distToQc = tr.xys.map {
        case (x, y) =>
          val dx = qcX - x
          val dy = qcY - y
          dx * dx + dy * dy
      }
      distToQc.indexOf(distToQc.min)
    }
    val (trA, trB) = (new OpenTraced(tr.xys.take(idx).reverse), new OpenTraced(tr.xys.drop(idx + 1)))

    val refIdx = {
      // use 10th pixels or edge pixels
      math.min(math.min(10, trA.xys.length - 1), trB.xys.length - 1)
    }

    // check order
    if (trA.xys(refIdx)._2 <= trB.xys(refIdx)._2) (trA, trB) else (trB, trA)
  }

  /**
   * Each run of consecutive trace pixels on the thickened border becomes one point at the run's
   * mean position; e.g. (10,5), (11,5), (12,6) gives (11, 5.33). The points come out in trace
   * order.
   */
  private def getCrossPts(ipBorder3thick: ImageProcessor, tr: OpenTraced) = {
    Util.accArr[(Double, Double)] { acc =>
      val xs = collection.mutable.ArrayBuffer[Int]()
      val ys = collection.mutable.ArrayBuffer[Int]()
      @inline
      def flush() {
        if (!xs.isEmpty) {
          acc += ((xs.sum.toDouble / xs.size, ys.sum.toDouble / ys.size))
          xs.clear()
          ys.clear()
        }
      }

      for ((x, y) <- tr.xys) {
        if (ipBorder3thick.get(x, y) == 0) {
          flush()
        } else {
          xs += x
          ys += y
        }
      }
      flush()
    }
  }

  private def getFilledBy(traced: OpenTraced, numXy: (Int, Int)) = {
    Img8.mkRet(numXy) { ipTgt =>
      Painter.fillByRoiInSitu(ipTgt, 255, traced.getClosed.toPolygonRoi(2))
    }
  }

  private def drawTracedDist(traced: lpx.ijp.plg.line_tracer.Traced, numXy: (Int, Int)) = {
    PointsDist.mkIp(traced, numXy)
  }

  private def showIpIfDebug(ip: ImageProcessor, title: String) {
    if (debug) {
      UtilImg.show(ip, title)
    }
  }

  private def showIpsIfDebug(ips: Array[ImageProcessor], labels: Array[String], title: String) {
    if (debug) {
      UtilImg.show(UtilImg.ips2ist(ips, labels), title)
    }
  }

  /**
   * Orients the trace so its head is nearer the QC. It trims leading pixels more than gapLayer
   * rows from the QC, but only if over half the trace remains. It keeps pixels only up to, and not
   * including, the first one nearest leftPt, then prepends the QC. E.g. distances to leftPt of 9,
   * 7, 4, 2, 3 keep the first three pixels.
   */
  private def addQc(trGiven: OpenTraced, leftPt: (Int, Int)) = {
    val tr = {
      if (trGiven.lengthToHead(qc) < trGiven.lengthToTail(qc)) trGiven
      else trGiven.reverse
    }

    val trShrinkedQc = {
      val xys = tr.xys.dropWhile {
        case (_, y) => math.abs(y - qcY) > gapLayer
      }
      if (xys.length > tr.xys.length / 2) new OpenTraced(xys) else tr
    }

    val xys = {
      val xysWithDistToLeftPt = trShrinkedQc.xys.map {
        case (x, y) =>
          (x, y) -> math.hypot(leftPt._1 - x, leftPt._2 - y)
      }
      val minDistToLeftPt = xysWithDistToLeftPt.map(_._2).min
      xysWithDistToLeftPt.takeWhile(_._2 > minDistToLeftPt).map(_._1)
    }

    new OpenTraced(xys).addToHead(qc).get8Linked
  }

  // the algorithm is not efficient because re-tracing is performed...
  private def getInfo(ipSrc: ImageProcessor): (LayerInfo, BorderInfo) = {
    // image type check of ipSrc is performed at Ijp#config

    val numXy = UtilImg.dim(ipSrc)
    // The QC must lie inside the image before any tracing starts from it.
    assert(
      qcX >= 0 && qcX < numXy._1 && qcY >= 0 && qcY < numXy._2, "out of border: (%s, %s)".format(qcX, qcY))

    def showTrIfDebug(tr: lpx.ijp.plg.line_tracer.Traced, title: String) {
      if (debug) {
        UtilImg.show(drawTracedDist(tr, numXy), title)
      }
    }

    val (ipInRaw, ipBorderRaw, ipOutRaw) = {
      ImgC.split(evacColor.procSli(rgbToNear(ipSrc)))
    }

    showIpIfDebug(ipInRaw, "inRaw")
    showIpIfDebug(ipBorderRaw, "borderRaw")
    showIpIfDebug(ipOutRaw, "outRaw")

    val trIn = traceFromQcBothDir(thin(ipInRaw))
    showTrIfDebug(trIn, "trIn")
    val trOut = traceFromQcBothDir(thin(ipOutRaw))
    showTrIfDebug(trOut, "trOut")

    // Joining the outer trace to the inner one gives a closed outline whose filling is the layer
    // mask.
    val ipLayer = getFilledBy(trOut.connectTo(trIn), numXy)
    showIpIfDebug(ipLayer, "layer")

    val (trUp, trDown) = {
      val tr = traceFromQcBothDir(thin(ipLayer)).get8Linked

      val (upper, downer) = splitTrLayer(tr)
      showIpsIfDebug(
        Array(drawTracedDist(upper, numXy), drawTracedDist(downer, numXy)),
        Array("trUp", "trDown"), "trUpDown")

      (upper, downer)
    }

    // root region closed by the line between both ends of the outer trace
    val (ipRoot, leftPt) = {
      // The outer trace is filled and its two ends are joined by a 127 line; the midpoint of that
      // line becomes leftPt, where the medial trace starts.
      val ip = getFilledBy(trOut, numXy)
      ip.setValue(127)
      val (x0, y0) = trOut.xys.head
      val (x1, y1) = trOut.xys.last
      ip.moveTo(x0, y0)
      ip.lineTo(x1, y1)
      (ip, ((x0 + x1) / 2, (y0 + y1) / 2))
    }
    showIpIfDebug(ipRoot, "root")

    // thinPreserveGray keeps the 127 line, and removeGray drops it before the medial trace is
    // searched.
    val ipRootThin = thinPreserveGray(ipRoot)
    showIpIfDebug(ipRootThin, "rootThin")

    val trMedial = addQc(traceFromSingleDir(thin(removeGray(ipRootThin)), leftPt), leftPt)
    showTrIfDebug(trMedial, "trMedial")

    val medialPosSeq = {
      val ipMedialDist = new PointsDistItv(rootAxisUnit.round).mkIp(trMedial, numXy)
      showIpIfDebug(ipMedialDist, "ipMedialDist")

      for ((x, y) <- trMedial.xys) yield {
        MedialPos(x, y, ipMedialDist.getf(x, y) - 1)
      }
    }

    // A 3×3 maximum widens the thinned border lines, so an 8-linked layer trace cannot pass one
    // diagonally without landing on a border pixel.
    val ipBorder3thick = new IjMax(1).apply(thin(ipBorderRaw))
    showIpIfDebug(ipBorder3thick, "border3thick")

    (new LayerInfo(medialPosSeq, ipLayer, debug = debug),
      new BorderInfo(medialPosSeq,
        getCrossPts(ipBorder3thick, trUp), getCrossPts(ipBorder3thick, trDown),
        numXy, debug = debug))
  }
}
