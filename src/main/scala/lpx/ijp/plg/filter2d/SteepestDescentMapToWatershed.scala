package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.{ Img8, ProcConv, UtilImg }

/**
 * Computes a mask for watershed segmentation from a previously computed steepest descent map.
 *
 * @see [[SteepestDescentMap]]
 *
 * @param connection defines the neighbors and connection scheme. See [[SteepestDescentMapConnection]] for details.
 */
class SteepestDescentMapToWatershed(connection: SteepestDescentMapConnection) extends ProcConv {
    override def titlePostfix = mkTitle("sdm2w", connection.abbr)

    override def procSli(ipSrc: ImageProcessor): ImageProcessor = Img8.mkRet(ipSrc) { ipDst =>
        val (w, h) = UtilImg.dim(ipSrc)
        for (y <- 1 until h - 1) {
            for (x <- 1 until w - 1) {
                // ipSrc must be a map built with the same connection, since isRidge compares the
                // stored indices of the same neighbors.
                if (connection.isRidge(ipSrc, x, y)) {
                    // Only ridge pixels are written. All others, and the skipped border, keep the
                    // value Img8.mkRet gives them.
                    ipDst.set(x, y, 255)
                }
            }
        }
    }
}
