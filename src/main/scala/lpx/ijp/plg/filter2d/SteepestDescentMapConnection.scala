package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor

/**
 * Abstract connection for generation of steepest descent map.
 *
 * This trait defines the connection for generation of steepest descent map (SDM).
 * Intensities and gradients have a specific structure. The 8 neighbors are listed
 * starting from the top neighbor in clock-wise order. The center pixel is not included.
 *
 * Layout of the indices:
 *
 *   7   0   1
 *   6  [c]  2
 *   5   4   3
 *
 * The four-connection uses the indices 0, 2, 4 and 6, the horizontal
 * connection uses 2 and 6, and the vertical connection uses 0 and 4.
 *
 * Note that computation of gradients is still done in 8-dim. space, even
 * for four-connection or horizontal/vertical links. Here only the
 * connected neighbors have values, all others have NaN.
 */
trait SteepestDescentMapConnection {
    /**
     * A very short description of the connectivity.
     */
    val abbr: String

    /**
     * Obtains the list of intensity values.
     *
     * @param ip Source image processor
     * @param x x-ccordinate of center pixel
     * @param y y-ccordinate of center pixel
     * @return Array of intensities of length n
     */
    def getIntensities(ip: ImageProcessor, x: Int, y: Int): Array[Float]

    /**
     * Computes the gradients from a center pixel to its n neighbors.
     *
     * @param ip      Source image processor
     * @param x       x-ccordinate of center pixel
     * @param y       y-ccordinate of center pixel
     * @param center  param must equal `ip.getf(x,y)` (center value)
     * @return        Array of gradients of length n
     */
    def getGradients(ip: ImageProcessor, x: Int, y: Int, center: Float): Array[Float]

    /**
     * Obtains the (lowest) gradient returns its index.
     *
     * @param ip      Source image processor
     * @param x       x-ccordinate of center pixel
     * @param y       y-ccordinate of center pixel
     * @return        Index of lowest gradient
     */
    def getVector(ip: ImageProcessor, x: Int, y: Int): Int = {
        // Gradients are neighbor minus center, so the lowest value is the steepest descent. A
        // neighbor lower than the center gives a negative value.
        val gradients = getGradients(ip, x, y, ip.getf(x, y))
        assert(gradients.length == 8, "internal error")
        // The sentinel -1 survives only if every gradient is NaN or not below Float.MaxValue. The
        // assert below then fails.
        var resIdx    = -1
        var minVal    = Float.MaxValue

        for (i <- 0 until gradients.length) {
            val value = gradients(i)
            // NaN marks an unconnected neighbor and is skipped. The strict comparison sends ties
            // to the lowest index, e.g. equal values at 2 and 6 give 2.
            if (!value.isNaN && value < minVal) {
                resIdx = i
                minVal = value
            }
        }
        assert(resIdx != -1, "internal error")
        resIdx
    }

    /**
     * Determines if no connected neighbor's vector (its value in the
     * steepest descent map) points back to the center pixel.
     *
     * @param ip      Source image processor
     * @param x       x-ccordinate of center pixel
     * @param y       y-ccordinate of center pixel
     */
    def isRidge(ip: ImageProcessor, x: Int, y: Int): Boolean = {
        // Here ip is a steepest descent map, so each connected neighbor holds a direction index
        // from 0 to 7, not an intensity.
        val ints = getIntensities(ip, x, y)
        assert(ints.length == 8, "internal error")
        // Opposite directions differ by exactly 4 (0/4, 1/5, 2/6, 3/7). For example, the right
        // neighbor (index 2) holding 6 points left, back at the center.
        !(0 until ints.length).exists { i =>
            val value = ints(i)
            !value.isNaN && math.abs(math.round(value) - i) == 4
        }
    }
}
