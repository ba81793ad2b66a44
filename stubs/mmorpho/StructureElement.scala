// Stands in for the mmorpho library (not served on Maven Central): the members plg/morpho calls.
package mmorpho

/**
 * A flat structuring element: the (dx, dy) offsets it covers.
 * Types: 0 circle, 1 diamond, 3 vertical line, 4 horizontal line, 5 vertical points,
 * 6 horizontal points, 7 square, -1 free (from a kernel text; non-zero entries are in).
 */
final class StructureElement private (tp: Int, val offsets: Array[(Int, Int)]) {

  def this(tp: Int, shift: Int, radius: Float, offset: Array[Int]) =
    this(tp, StructureElement.shape(tp, radius).map { case (x, y) => (x + offset(0), y + offset(1)) })

  def this(kernel: String) = this(-1, StructureElement.parse(kernel))

  def getType: Int = tp
}

object StructureElement {
  private def shape(tp: Int, radius: Float) = {
    val r = radius.toInt
    val sq = for (y <- -r to r; x <- -r to r) yield (x, y)
    (tp match {
      case 0 => sq.filter { case (x, y) => x * x + y * y <= radius * radius }
      case 1 => sq.filter { case (x, y) => math.abs(x) + math.abs(y) <= radius }
      case 3 => sq.filter(_._1 == 0)
      case 4 => sq.filter(_._2 == 0)
      case 5 => Seq((0, -r), (0, 0), (0, r))
      case 6 => Seq((-r, 0), (0, 0), (r, 0))
      case 7 => sq
      case _ => throw new IllegalArgumentException("unknown structure element type " + tp)
    }).distinct.toArray
  }

  private def parse(kernel: String) = {
    val rows = kernel.split("\n").map(_.trim).filter(_.nonEmpty).map(_.split("\\s+").map(_.toFloat))
    val (cy, cx) = (rows.length / 2, rows(0).length / 2)
    (for ((row, y) <- rows.zipWithIndex; (v, x) <- row.zipWithIndex if v != 0) yield (x - cx, y - cy)).toArray
  }
}
