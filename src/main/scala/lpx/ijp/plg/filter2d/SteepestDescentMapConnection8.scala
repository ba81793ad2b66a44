/*
 * Feeds the shared descent search all eight neighbors, so no slot is NaN and every direction
 * competes for the lowest gradient.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor

/**
 * Defines the eight neighbors to be connected.
 */
object SteepestDescentMapConnection8 extends SteepestDescentMapConnection {
    val abbr = "8"

    private val sqrt2 = math.sqrt(2).toFloat

    def getIntensities(ip: ImageProcessor, x: Int, y: Int): Array[Float] = {
        Array(
            ip.getf(x,   y-1),
            ip.getf(x+1, y-1),
            ip.getf(x+1, y  ),
            ip.getf(x+1, y+1),
            ip.getf(x,   y+1),
            ip.getf(x-1, y+1),
            ip.getf(x-1, y  ),
            ip.getf(x-1, y-1)
        )
    }

    def getGradients(ip: ImageProcessor, x: Int, y: Int, center: Float): Array[Float] = {
        // Odd slots are diagonals one sqrt2 away, so their differences become slopes. A diagonal
        // drop of 4 gives about -2.83 and loses to a straight drop of 3.
        val ints = getIntensities(ip, x, y).map(_ - center)
        // adjust for distance
        ints(1) /= sqrt2
        ints(3) /= sqrt2
        ints(5) /= sqrt2
        ints(7) /= sqrt2
        ints
    }
}
