/*
 * Wraps candidate rows around the image edges by adding or subtracting numY once. For example,
 * with numY = 10, -1 becomes 9 and 10 becomes 0.
 */
package lpx.ijp.plg.shortest_path

trait TorusNormalizer extends NormalizerBase {
    override def yNormalizer(ys: Array[Int], numY: Int) = ys.map { y =>
        if (y < 0)
            y + numY
        else if (y >= numY)
            y - numY
        else
            y
    }
}
