/*
 * Drops candidate rows that fall outside 0 to numY - 1. For example, with y = 0 and maxMove = 1,
 * only rows 0 and 1 remain.
 */
package lpx.ijp.plg.shortest_path

trait RectangleNormalizer extends NormalizerBase {
    override def yNormalizer(ys: Array[Int], numY: Int) =
        ys filter (y => y >= 0 && y < numY)
}
