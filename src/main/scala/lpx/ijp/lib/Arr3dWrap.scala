package lpx.ijp.lib

/**
 * make a wrapper of a 3d array (x, y, z).
 */
abstract class Arr3dWrap(val numX: Int, val numY: Int, val numZ: Int){
    /**
     * numX * numY * numZ must fit in an Int.
     */
    val arr = Array.ofDim[Float](numX * numY * numZ)
    val numI = numX * numY * numZ

    def apply(x: Int, y: Int, z: Int): Float = arr(xyzToI(x, y, z))
    def update(x: Int, y: Int, z: Int, value: Float): Unit = arr(xyzToI(x, y, z)) = value

    def pad(padX: Int, padY: Int, padZ: Int): Arr3d

    /* all the methods iterXXX should only depend on this method to work with x, y, z */
    def xyzToI(x: Int, y: Int, z: Int): Int

    /**
     * Exectue the call back function on every voxel of the image naturally ordered in xyz.
     */
    final def iterXyz(callback: (Float, Int, Int, Int) => Unit): Unit =
        // z is outermost and x innermost, so with an x-fastest index layout the storage is read in
        // order.
        for( z <- 0 until numZ; y <- 0 until numY; x <- 0 until numX) callback(apply(x, y, z), x, y, z)

    /**
     * Exectue the call back function on the voxels that lie in the plane at @param z of the image naturally ordered in xy
     */
    final def iterXy(z: Int, callback: (Float, Int, Int) => Unit): Unit =
        for( y <- 0 until numY; x <- 0 until numX) callback(apply(x, y, z), x, y)

    /**
     * Exectue the call back function on the voxels that lie in the line at @param y @param z of the image naturally ordered in x
     */
    final def iterX(y: Int, z: Int, callback: (Float, Int) => Unit): Unit =
        for( x <- 0 until numX) callback(apply(x, y, z), x)

    /**
     * @param interpolate: True to use linear interpolation, or False to use nearest pixel
     */
    final def getInterpolated(x: Double, y: Double, z: Double, interpolate: Boolean): Float = {
        if (interpolate){
            var xLo = x.floor
            val xHi = x.ceil
            var yLo = y.floor
            val yHi = y.ceil
            var zLo = z.floor
            val zHi = z.ceil

            val xHiInt = xHi.toInt
            val xLoInt = xLo.toInt
            val yHiInt = yHi.toInt
            val yLoInt = yLo.toInt
            val zHiInt = zHi.toInt
            val zLoInt = zLo.toInt

            // An integral coordinate has floor == ceil, so all weight goes to Lo and there is no
            // division by zero. Example: x = 2.25 gives xLo 2, xHi 3, wxLo 0.75, wxHi 0.25.
            var (wxLo, wxHi) = if (xLo == xHi) (1.0f, 0.0f)
                else (((xHi - x) / (xHi - xLo)).toFloat, ((x - xLo) / (xHi - xLo)).toFloat)
            var (wyLo, wyHi) = if (yLo == yHi) (1.0f, 0.0f)
                else (((yHi - y) / (yHi - yLo)).toFloat, ((y - yLo) / (yHi - yLo)).toFloat)
            var (wzLo, wzHi) = if (zLo == zHi) (1.0f, 0.0f)
                else (((zHi - z) / (zHi - zLo)).toFloat, ((z - zLo) / (zHi - zLo)).toFloat)

            // All eight corners are read, even those with zero weight. Each coordinate must
            // therefore lie within 0..num-1 on its axis.
            val v111 = apply(xLoInt, yLoInt, zLoInt)
            val v121 = apply(xLoInt, yHiInt, zLoInt)
            val v112 = apply(xLoInt, yLoInt, zHiInt)
            val v122 = apply(xLoInt, yHiInt, zHiInt)
            val v211 = apply(xHiInt, yLoInt, zLoInt)
            val v221 = apply(xHiInt, yHiInt, zLoInt)
            val v212 = apply(xHiInt, yLoInt, zHiInt)
            val v222 = apply(xHiInt, yHiInt, zHiInt)
            (wxLo * wyLo * wzLo * v111
                + wxLo * wyHi * wzLo * v121
                + wxLo * wyLo * wzHi * v112
                + wxLo * wyHi * wzHi * v122
                + wxHi * wyLo * wzLo * v211
                + wxHi * wyHi * wzLo * v221
                + wxHi * wyLo * wzHi * v212
                + wxHi * wyHi * wzHi * v222)
        } else {
            // Nearest voxel. Halves round up, so 2.5 reads index 3 and -0.5 reads index 0.
            apply(x.round.toInt, y.round.toInt, z.round.toInt)
        }
    }
}
