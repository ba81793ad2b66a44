/*
 * Holds the four pixel arms traced from one start point and turns them into a single score. Length
 * measures use the arm sizes. Intensity measures sum ip along arms picked by length: "Longer"
 * takes the two longest, "Shorter" the two shortest.
 */
package lpx.ijp.plg.dyn_prg_seg

import ij.process.ImageProcessor

case class PreprocessTraced(
  fromX: Int, fromY: Int,
  up: Array[(Int, Int)], down: Array[(Int, Int)],
  left: Array[(Int, Int)], right: Array[(Int, Int)]
) {

  private val upSize = up.length
  private val downSize = down.length
  private val leftSize = left.length
  private val rightSize = right.length

  private val arrs = Array(up, down, left, right)

  /**
   * The sort is stable, so arms of equal length keep the order up, down, left, right.
   */
  private def sortedByNumPixs = arrs.sortBy { a => -a.length }

  private def sumInts(ip: ImageProcessor, xys: Array[(Int, Int)]) = {
    var acc = 0f
    for { (x, y) <- xys } acc += ip.getf(x, y)
    acc
  }

  /**
   * Example: with lengths up 5, down 2, left 7 and right 0, numPixsLonger is 12,
   * difPixsLongestShortest is 7 and difPixsLongerShorter is 10. Any symbol not listed throws a
   * MatchError.
   */
  def get(ip: ImageProcessor, sym: Symbol): Float = sym match {
    case 'numPixsAll => upSize + downSize + leftSize + rightSize
    case 'numPixsLongest => math.max(math.max(math.max(upSize, downSize), leftSize), rightSize)
    case 'numPixsLonger => {
      val a = sortedByNumPixs
      a(0).length + a(1).length
    }
    case 'difPixsLongestShortest => {
      val a = sortedByNumPixs
      a(0).length - a(3).length
    }
    case 'difPixsLongerShorter => {
      val a = sortedByNumPixs
      a(0).length + a(1).length - a(2).length - a(3).length
    }
    case 'sumIntsAll => {
      val upSum = sumInts(ip, up)
      val downSum = sumInts(ip, down)
      val leftSum = sumInts(ip, left)
      val rightSum = sumInts(ip, right)
      upSum + downSum + leftSum + rightSum
    }
    case 'sumIntsLongest => {
      val a = sortedByNumPixs
      sumInts(ip, a(0))
    }

    case 'sumIntsLonger => {
      val a = sortedByNumPixs
      sumInts(ip, a(0)) + sumInts(ip, a(1))
    }
    case 'difIntsLongestShortest => {
      val a = sortedByNumPixs
      sumInts(ip, a(0)) - sumInts(ip, a(3))
    }
    case 'difIntsLongerShorter => {
      val a = sortedByNumPixs
      sumInts(ip, a(0)) + sumInts(ip, a(1)) - sumInts(ip, a(2)) - sumInts(ip, a(3))
    }
  }
}
