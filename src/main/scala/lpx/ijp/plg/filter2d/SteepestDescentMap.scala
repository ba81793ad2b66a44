package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.{ Img8, ProcConv, UtilImg }

/**
 * Computes a steepest descent map from a grayscale image.
 *
 * Each inner pixel of the result holds the index of the neighbor
 * with the lowest gradient.
 *
 * @param connection defines the neighbors and connection scheme. See [[SteepestDescentMapConnection]] for details.
 */
class SteepestDescentMap(connection: SteepestDescentMapConnection) extends ProcConv {
    override def titlePostfix = mkTitle("sdm", connection.abbr)

    override def procSli(ipSrc: ImageProcessor): ImageProcessor = Img8.mkRet(ipSrc) { ipDst =>
        val (w, h) = UtilImg.dim(ipSrc)
        // The one-pixel border is skipped because connections read x±1 and y±1 without bounds
        // checks. Border pixels keep the value Img8.mkRet gives them.
        for (y <- 1 until h - 1) {
            for (x <- 1 until w - 1) {
                val vec = connection.getVector(ipSrc, x, y)
                // There is no "stay" index, so a local minimum still stores the direction of its
                // least rising neighbor.
                ipDst.set(x, y, vec)
            }
        }
    }
}
