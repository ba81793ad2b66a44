/*
 * Holds one path as a single coordinate per step along its axis, plus the image size and
 * direction. It can list the points, find a closed section, and draw the path or fill one side of
 * it into new byte images.
 */
package lpx.ijp.plg.shortest_path

import ij.process.ImageProcessor
import lpx.ijp.lib.Util._
import lpx.ijp.lib.Util
import lpx.ijp.lib.Img8

final class Path(
        val numX: Int, val numY: Int,
        val coors: Array[Int], val alongHoriz: Boolean) {

    /**
     * Scans from x = 0 for the first x whose coordinate equals the one n columns later, and
     * returns the n points starting at x. For example, with coors [2,5,4,5] and n = 2, x = 1
     * matches, giving (1,5),(2,4). The result is empty when nothing matches.
     */
    def closedXys(n: Int): Array[(Int, Int)] = Util.accArr[(Int, Int)](acc => {
        require(alongHoriz, "alongHoriz required")
        require(n < numX, "n must be < numX")
        breakable { brk =>
            for (x <- 0 until numX - n)
                if (coors(x) == coors(x + n)) {
                    for (x2 <- x until x + n)
                        acc += ((x2, coors(x2)))
                    brk()
                }
        }
    })

    def xys = (0 until numX).map(x => (x, coors(x))).toArray

    /**
     * When fillMinSide is set, every column is filled from index 0 up to, but not including, the
     * path pixel. Otherwise it is filled from the far edge down to just past the path. The path
     * pixel itself is never drawn.
     */
    def mkFilledByteIp(draw: Int, fillMinSide: Boolean) =
        Img8.mkRet(numX, numY) { ip =>
            if (alongHoriz)
                for (yx <- coors.zipWithIndex) {
                    val (yc, x) = yx
                    if (fillMinSide)
                        for (y <- 0 until yc)
                            ip.set(x, y, draw)
                    else
                        for (y <- numY - 1 until yc by -1)
                            ip.set(x, y, draw)
                }
            else
                for (xy <- coors.zipWithIndex) {
                    val (xc, y) = xy
                    if (fillMinSide)
                        for (x <- 0 until xc)
                            ip.set(x, y, draw)
                    else
                        for (x <- numX - 1 until xc by -1)
                            ip.set(x, y, draw)
                }
        }

    def mkByteIp(draw: Int, connect: Boolean) =
        Img8.mkRet(numX, numY) { ip =>
            if (alongHoriz) {
                // -1 marks that there is no previous column yet, so the first point draws no
                // connector.
                var preY = -1
                for (yx <- coors.zipWithIndex) {
                    val (yc, x) = yx
                    if (connect) {
                        if (preY != -1) {
                            if (preY + 1 < yc)
                                // The vertical gap is drawn in the current column, leaving out
                                // both ends. For example, with preY = 2 and yc = 5, rows 3 and 4
                                // are set here and row 5 is set below.
                                for (y <- preY + 1 until yc)
                                    ip.set(x, y, draw)
                            else if (preY - 1 > yc)
                                for (y <- preY - 1 until yc by -1)
                                    ip.set(x, y, draw)
                        }
                        preY = yc
                    }
                    ip.set(x, yc, draw)
                }
            } else {
                var preX = -1
                for (xy <- coors.zipWithIndex) {
                    val (xc, y) = xy
                    if (connect) {
                        if (preX != -1) {
                            if (preX + 1 < xc)
                                for (x <- preX + 1 until xc)
                                    ip.set(x, y, draw)
                            else if (preX - 1 > xc)
                                for (x <- preX - 1 until xc by -1)
                                    ip.set(x, y, draw)
                        }
                        preX = xc
                    }
                    ip.set(xc, y, draw)
                }
            }
        }

    /**
     * Only valid for a horizontal path from a left-rotated image. A rotated row r corresponds to
     * original column numY - 1 - r, and the two dimensions swap.
     */
    def toVert = {
        require(alongHoriz, "invalid argument")
        new Path(numY, numX, coors.map(numY - 1 - _), false)
    }
}
