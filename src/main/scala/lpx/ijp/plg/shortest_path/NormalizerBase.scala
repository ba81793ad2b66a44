/*
 * Declares how TrellisBase turns a window of candidate rows into valid rows.
 */
package lpx.ijp.plg.shortest_path

trait NormalizerBase {
    def yNormalizer(ys: Array[Int], numY: Int): Array[Int]
}
