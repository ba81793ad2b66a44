/*
 * Computes the width or height of each pyramid level by applying a shrink function repeatedly, and
 * caps the depth so that every level keeps at least one pixel in both X and Y.
 */
package lpx.ijp.plg.pyramid

object Common {
  // shrink したデータの系列を作る
  def mkShrinkSeries(maxLv: Int, num: Int, shrink: Int => Int): Array[Int] = {
    val a = new Array[Int](maxLv + 1)
    a(0) = num
    for (i <- 1 until a.size) a(i) = shrink(a(i - 1))
    a
  }

  // shrink できる最大 lv 数 を求める
  def calcMaxLv(numX: Int, numY: Int, shrink: Int => Int): Int = {
    var lv = 0
    var (nowX, nowY) = (numX, numY)
    do {
      nowX = shrink(nowX)
      nowY = shrink(nowY)
      lv += 1
    } while (nowX >= 1 && nowY >= 1)

    // For example, halving 10×6 gives 5×3, then 2×1, then 1×0; the loop stops at 1×0, so 2 levels
    // are usable.
    lv - 1
  }

  def mkShrinkSeriesNumXy(
    wantLv: Int, numX: Int, numY: Int,
    shrink: Int => Int
  ): (Array[Int], Array[Int]) = {
    val maxLv = calcMaxLv(numX, numY, shrink)
    val useLv = if (wantLv < 1) maxLv else (maxLv min wantLv)
    val (xs, ys) = (mkShrinkSeries(useLv, numX, shrink), mkShrinkSeries(useLv, numY, shrink))
    require(xs.last > 0 && ys.last > 0, "lv too large")
    (xs, ys)
  }
}
