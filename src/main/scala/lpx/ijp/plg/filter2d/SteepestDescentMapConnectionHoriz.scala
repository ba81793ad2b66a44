/*
 * Limits the descent search to the left and right neighbors. Slots 2 and 6 hold values and all
 * other slots stay NaN, so each pixel points either right or left.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor

/**
 * Defines the horizontal neighbor arrangement.
 */
object SteepestDescentMapConnectionHoriz extends SteepestDescentMapConnection {
    val abbr = "horiz"

    def getIntensities(ip: ImageProcessor, x: Int, y: Int): Array[Float] = {
        Array(
            Float.NaN,
            Float.NaN,
            ip.getf(x+1, y  ),
            Float.NaN,
            Float.NaN,
            Float.NaN,
            ip.getf(x-1, y  ),
            Float.NaN
        )
    }

    def getGradients(ip: ImageProcessor, x: Int, y: Int, center: Float): Array[Float] = {
        val ints = getIntensities(ip, x, y)
        // When both differences are equal, getVector keeps index 2, the right neighbor.
        ints(2) -= center
        ints(6) -= center
        ints
    }
}
