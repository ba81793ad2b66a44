/*
 * Feeds the shared descent search the four direct neighbors. Slots 0, 2, 4 and 6 get pixel values,
 * while the diagonal slots stay NaN, so getVector and isRidge skip them.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor

/**
 * Defines the four neighbors to be connected.
 */
object SteepestDescentMapConnection4 extends SteepestDescentMapConnection {
    val abbr = "4"

    def getIntensities(ip: ImageProcessor, x: Int, y: Int): Array[Float] = {
        Array(
            ip.getf(x,   y-1),
            Float.NaN,
            ip.getf(x+1, y  ),
            Float.NaN,
            ip.getf(x,   y+1),
            Float.NaN,
            ip.getf(x-1, y  ),
            Float.NaN
        )
    }

    def getGradients(ip: ImageProcessor, x: Int, y: Int, center: Float): Array[Float] = {
        val ints = getIntensities(ip, x, y)
        // Subtracting in place leaves the NaN slots untouched. For example, center 10 and top 7
        // give -3.
        ints(0) -= center
        ints(2) -= center
        ints(4) -= center
        ints(6) -= center
        ints
    }
}
