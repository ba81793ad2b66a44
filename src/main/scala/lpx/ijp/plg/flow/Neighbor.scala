/*
 * Builds functions that list grid positions around a point, either the 5-point cross or the full
 * 3x3 block, each including the centre. Positions outside 0..num-widthXy on either axis are
 * dropped. The caller picks the shape by symbol.
 */
package lpx.ijp.plg.flow

object Neighbor {
  private def neighbors5(x: Int, y: Int): Array[(Int, Int)] =
    Array((x, y - 1), (x - 1, y), (x, y), (x + 1, y), (x, y + 1))

  private def neighbors9(x: Int, y: Int): Array[(Int, Int)] =
    Array((x - 1, y - 1), (x, y - 1), (x + 1, y - 1),
      (x - 1, y), (x, y), (x + 1, y),
      (x - 1, y + 1), (x, y + 1), (x + 1, y + 1))

  /**
   * Positions are kept only within [0, numX-widthXy] and [0, numY-widthXy]; numX 100 with widthXy
   * 16 gives maxX 84.
   */
  private def mkFilter(numX: Int, numY: Int, widthXy: Int): (Array[(Int, Int)] => Array[(Int, Int)]) = {
    val maxX = numX - widthXy
    val maxY = numY - widthXy

    (arr: Array[(Int, Int)]) => arr.filter { case (x, y) => x >= 0 && x <= maxX && y >= 0 && y <= maxY }
  }

  private def mkNeighbors5Generator(numX: Int, numY: Int, widthXy: Int) : ((Int, Int) => Array[(Int, Int)]) = {
    val filter = mkFilter(numX, numY, widthXy)
    (x: Int, y:Int) => filter(neighbors5(x, y))
  }

  private def mkNeighbors9Generator(numX: Int, numY: Int, widthXy: Int) : ((Int, Int) => Array[(Int, Int)]) = {
    val filter = mkFilter(numX, numY, widthXy)
    (x: Int, y:Int) => filter(neighbors9(x, y))
  }

  /**
   * 'med5 and 'valid5 select the cross, and 'med9 and 'valid9 select the 3x3 block. Any other
   * symbol throws a MatchError.
   */
  def mkNeighborsGeneratorFromSym(numX: Int, numY: Int, widthXy: Int, neighborFilter: Symbol) : ((Int, Int) => Array[(Int, Int)]) = {
    neighborFilter match {
      case 'med5 | 'valid5 => mkNeighbors5Generator(numX, numY, widthXy)
      case 'med9 | 'valid9 => mkNeighbors9Generator(numX, numY, widthXy)
    }
  }
}
