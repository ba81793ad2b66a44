/*
 * Follows bright ridges greedily outward from a start pixel in four directions. Each step advances
 * one row (up or down) or one column (left or right) and may shift one pixel sideways toward the
 * brighter neighbour. An arm stops at a non-positive pixel when aboveZero is set, or when it
 * touches the window of ±maxTrace around the start, clipped to the image. The start pixel itself
 * never appears in any arm.
 */
package lpx.ijp.plg.dyn_prg_seg

import scala.collection.mutable.ArrayBuffer

import ij.process.ImageProcessor
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg

object PreprocessTracer {
  /** returns biased X from current (x,y) search to next y */
  private def nextX(ip: ImageProcessor, curX: Int, nextY: Int): Int = {
    // Gains are measured against the straight-ahead pixel: with straight 5, left 7 and right 6,
    // leftGain 2 beats rightGain 1, so the result is curX - 1. Equal gains, or a winning gain of 0
    // or less, keep curX.
    val straightIntensity = ip.getf(curX, nextY)
    val leftGain = ip.getf(curX - 1, nextY) - straightIntensity
    val rightGain = ip.getf(curX + 1, nextY) - straightIntensity
    if (leftGain > rightGain) {
      if (leftGain > 0) curX - 1 else curX // toward left
    } else if (leftGain < rightGain) {
      if (rightGain > 0) curX + 1 else curX // toward right
    } else {
      curX // dont move
    }
  }

  private def nextY(ip: ImageProcessor, nextX: Int, curY: Int): Int = {
    val straightIntensity = ip.getf(nextX, curY)
    // Same rule as nextX, applied to the rows above and below.
    val upGain = ip.getf(nextX, curY - 1) - straightIntensity
    val downGain = ip.getf(nextX, curY + 1) - straightIntensity
    if (upGain > downGain) {
      if (upGain > 0) curY - 1 else curY // toward up
    } else if (upGain < downGain) {
      if (downGain > 0) curY + 1 else curY // toward down
    } else {
      curY // dont move
    }
  }

  def trace(
    ip: ImageProcessor, fromX: Int, fromY: Int, maxTrace: Int, aboveZero: Boolean
  ): PreprocessTraced = {
    val (numX, numY) = UtilImg.dim(ip)
    require(numX >= 2 && numY >= 2, "1d image not supported")

    // Example: fromX 5, maxTrace 20 and numX 100 give an x window of 0..25. The start must lie
    // strictly inside the window, so a start on the image border, or any maxTrace of 0, throws.
    val limitMinX = math.max(fromX - maxTrace, 0)
    val limitMaxX = math.min(fromX + maxTrace, numX - 1)
    val limitMinY = math.max(fromY - maxTrace, 0)
    val limitMaxY = math.min(fromY + maxTrace, numY - 1)
    require(
      fromX > limitMinX && fromX < limitMaxX && fromY > limitMinY && fromY < limitMaxY,
      "invalid location: fromX fromY")

    val upTraced = Util.accArr { (acc: ArrayBuffer[(Int, Int)]) =>
      var (x, y) = (fromX, fromY - 1)
      var loopFlag = true
      while (loopFlag) {
        // The sideways shift is chosen before the value test. An accepted pixel is appended first,
        // and the arm ends only if that pixel touches a side limit or the far limit.
        x = nextX(ip, x, y)
        if (aboveZero && !(ip.getf(x, y) > 0)) {
          loopFlag = false // reaches zero
        } else {
          acc += ((x, y))
          if (x == limitMinX || x == limitMaxX || y == limitMinY) {
            loopFlag = false // reaches limit
          } else {
            y -= 1 // go up
          }
        }
      }
    }

    val downTraced = Util.accArr { (acc: ArrayBuffer[(Int, Int)]) =>
      var (x, y) = (fromX, fromY + 1)
      var loopFlag = true
      while (loopFlag) {
        x = nextX(ip, x, y)
        if (aboveZero && !(ip.getf(x, y) > 0)) {
          loopFlag = false // reaches zero
        } else {
          acc += ((x, y))
          if (x == limitMinX || x == limitMaxX || y == limitMaxY) {
            loopFlag = false // reaches limit
          } else {
            y += 1 // go down
          }
        }
      }
    }

    val leftTraced = Util.accArr { (acc: ArrayBuffer[(Int, Int)]) =>
      var (x, y) = (fromX - 1, fromY)
      var loopFlag = true
      while (loopFlag) {
        y = nextY(ip, x, y)
        if (aboveZero && !(ip.getf(x, y) > 0)) {
          loopFlag = false // reaches zero
        } else {
          acc += ((x, y))
          if (y == limitMinY || y == limitMaxY || x == limitMinX) {
            loopFlag = false // reaches limit
          } else {
            x -= 1 // go left
          }
        }
      }
    }

    val rightTraced = Util.accArr { (acc: ArrayBuffer[(Int, Int)]) =>
      var (x, y) = (fromX + 1, fromY)
      var loopFlag = true
      while (loopFlag) {
        y = nextY(ip, x, y)
        if (aboveZero && !(ip.getf(x, y) > 0)) {
          loopFlag = false // reaches zero
        } else {
          acc += ((x, y))
          if (y == limitMinY || y == limitMaxY || x == limitMaxX) {
            loopFlag = false // reaches limit
          } else {
            x += 1 // go right
          }
        }
      }
    }

    PreprocessTraced(
      fromX, fromY, upTraced, downTraced, leftTraced, rightTraced)
  }
}
