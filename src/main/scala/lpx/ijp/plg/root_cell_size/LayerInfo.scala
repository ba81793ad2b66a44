/*
 * Measures layer widths along a root's medial axis. medialPosSeq gives the axis pixels with their
 * distance from the QC, and ipLayer is a mask whose non-zero pixels form the layer.
 * getLayerDiameters steps along the axis at a fixed interval and finds the axis pixel at each
 * distance with a binary search. It takes the local direction from axis pixels half a unit on
 * either side, then casts a ray perpendicular to it on each side to find where the layer begins
 * and ends.
 */
package lpx.ijp.plg.root_cell_size

import ij.process.ImageProcessor
import lpx.ijp.lib.Geom
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg

final class LayerInfo(
    val medialPosSeq: Array[MedialPos],
    val ipLayer: ImageProcessor,
    debug: Boolean) {
  private val (numX, numY) = UtilImg.dim(ipLayer)

  /**
   * @return (black-white, white-black)
   */
  private def getInOut(start: (Double, Double), delta: (Double, Double)) = {
    // Marches from start by delta until it leaves the image. The first non-zero pixel sets
    // blackToWhite, and the next zero pixel after it sets whiteToBlack and ends the walk. A value
    // stays NaN if its edge is never reached, and blackToWhite is 0 when the start pixel is itself
    // non-zero.
    var (cx, cy) = start
    var isInWhite = false

    var blackToWhite, whiteToBlack = Float.NaN

    def dist = math.hypot(cx - start._1, cy - start._2).toFloat

    while ( {
      val (cxi, cyi) = (cx.round.toInt, cy.round.toInt)
      if (cxi < 0 || cxi >= numX || cyi < 0 || cyi >= numY) {
        false
      } else {
        val intensity = ipLayer.get(cxi, cyi)
        if (isInWhite) {
          if (intensity == 0) {
            whiteToBlack = dist
            false
          } else {
            true
          }
        } else {
          if (intensity != 0) {
            blackToWhite = dist
            isInWhite = true
          }
          true
        }
      }
    }) {
      cx += delta._1
      cy += delta._2
    }

    (blackToWhite, whiteToBlack)
  }

  /** get medialPosSeq position information of given distance */
  private def getMedialPosXy(dist: Float) = {
    // Binary search that relies on distFromQc never decreasing along a non-empty medialPosSeq.
    // When two neighbours remain, the closer one wins and ties go to the later one. E.g. with
    // distances 0, 1, 2, 3 and dist 1.4, the search narrows to indices 1 and 2 and returns index
    // 1.
    def rec(idxFrom: Int, idxTo: Int): MedialPos = {
      idxTo - idxFrom match {
        case 0 => medialPosSeq(idxTo)

        case 1 =>
          if (math.abs(medialPosSeq(idxFrom).distFromQc - dist)
            < math.abs(medialPosSeq(idxTo).distFromQc - dist))
            medialPosSeq(idxFrom)
          else medialPosSeq(idxTo)

        case _ =>
          // recursive call
          val idxMid = (idxFrom + idxTo) / 2
          if (medialPosSeq(idxMid).distFromQc > dist) rec(idxFrom, idxMid)
          else rec(idxMid, idxTo)
      }
    }

    val ret = rec(0, medialPosSeq.length - 1)

    (ret.x.toDouble, ret.y.toDouble)
  }

  /**
   * @param itv interval between measured points along the medial axis
   * @param unit length used for slope calculation (Measure passes `rootAxisUnit`)
   */
  def getLayerDiameters(itv: Float, unit: Float) = {
    Util.accArr[LayerDiameter] { acc =>
      val maxDist = medialPosSeq.last.distFromQc

      // Sample distances are itv, 2·itv, … strictly below the axis end. With itv 29 and an axis of
      // 100 they are 29, 58 and 87; there are none when the axis is no longer than itv.
      for (curDist <- Iterator.iterate(itv)(_ + itv)
        .takeWhile(_ < maxDist)) {
        val ptCur = getMedialPosXy(curDist)
        val ptFar = getMedialPosXy(math.min(curDist + unit / 2f, maxDist))
        val ptNear = getMedialPosXy(math.max(curDist - unit / 2f, 0))

        val slope = Geom.slopeBetween(ptFar, ptNear)

        val (b2wL, w2bL) = getInOut(
          start = ptCur, delta = Geom.normalizeXy(Geom.orthoLeft(slope)))
        val (b2wR, w2bR) = getInOut(
          start = ptCur, delta = Geom.normalizeXy(Geom.orthoRight(slope)))

        // The left ray's distances are negated so upper values are negative; outer takes the
        // white-to-black exit and inner the black-to-white entry.
        acc += LayerDiameter(
          curDist,
          outerUpper = -w2bL, outerLower = w2bR,
          innerUpper = -b2wL, innerLower = b2wR)
      }
    }
  }
}
