/*
 * Limits the descent search to the top and bottom neighbors. Slots 0 and 4 hold values and all
 * other slots stay NaN, so each pixel points either up or down.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor

/**
 * Defines the vertical neighbor arrangement.
 */
object SteepestDescentMapConnectionVert extends SteepestDescentMapConnection {
    val abbr = "vert"

    def getIntensities(ip: ImageProcessor, x: Int, y: Int): Array[Float] = {
        Array(
            ip.getf(x,   y-1),
            Float.NaN,
            Float.NaN,
            Float.NaN,
            ip.getf(x,   y+1),
            Float.NaN,
            Float.NaN,
            Float.NaN
        )
    }

    def getGradients(ip: ImageProcessor, x: Int, y: Int, center: Float): Array[Float] = {
        val ints = getIntensities(ip, x, y)
        // Center 5, top 3 and bottom 8 give -2 and 3, so getVector returns 0.
        ints(0) -= center
        ints(4) -= center
        ints
    }
}
