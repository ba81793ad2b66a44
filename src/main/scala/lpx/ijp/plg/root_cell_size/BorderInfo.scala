/*
 * Locates the detected cell borders on the medial axis. Each border point from the upper and lower
 * layer traces is mapped to its nearest medial pixel, and that pixel's distFromQc becomes the
 * border's position. getBorders pairs the nth upper border with the nth lower one. With debug, the
 * points are shown with upper border n (counted from 1) as 2n and lower border n as 2n+1.
 */
package lpx.ijp.plg.root_cell_size

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg

final class BorderInfo(
    medialPosSeq: Array[MedialPos],
    val bordersUp: Array[(Double, Double)], val bordersDown: Array[(Double, Double)],
    numXy: (Int, Int),
    debug: Boolean) {
  if (debug) {
    val ip = ImgF.mk(numXy)

    for (((x, y), i) <- bordersUp.zipWithIndex) {
      ip.setf(x.round.toInt, y.round.toInt, (i + 1) * 2 + 0)
    }

    for (((x, y), i) <- bordersDown.zipWithIndex) {
      ip.setf(x.round.toInt, y.round.toInt, (i + 1) * 2 + 1)
    }

    UtilImg.show(ip, "borderInfo")
  }

  /**
   * Linear scan over every medial pixel; medialPosSeq must be non-empty, and the first of several
   * equally near pixels wins.
   */
  private def getNearestMedialPix(xy: (Double, Double)) = {
    val (x, y) = xy

    var ret = medialPosSeq(0)
    var bestDistSq = Double.MaxValue
    for (mp <- medialPosSeq) {
      val distSq = {
        val dx = mp.x - x
        val dy = mp.y - y
        dx * dx + dy * dy
      }

      if (distSq < bestDistSq) {
        ret = mp
        bestDistSq = distSq
      }
    }
    ret
  }

  /** NaN for undetected one */
  private def getDistFromQcOfNth(idx: Int, borders: Array[(Double, Double)]) = {
    if (idx < borders.length)
      getNearestMedialPix(borders(idx)).distFromQc else Float.NaN
  }

  /**
   * Yields as many borders as the longer list has; e.g. 3 upper and 2 lower borders give a third
   * Border whose lower value is NaN.
   */
  def getBorders = {
    for (i <- 0 until math.max(bordersUp.length, bordersDown.length))
      yield Border(
      i,
      upper = getDistFromQcOfNth(i, bordersUp),
      downer = getDistFromQcOfNth(i, bordersDown))
  }.toArray
}
