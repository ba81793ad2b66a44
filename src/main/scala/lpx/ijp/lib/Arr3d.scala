/*
 * Concrete float volume with bounds-checked, x-fastest indexing. It can copy itself through mk and
 * dup, but it rejects padding.
 */
package lpx.ijp.lib

final class Arr3d(numX: Int, numY: Int, numZ: Int) extends Arr3dWrap(numX, numY, numZ){
    def pad(padX: Int, padY: Int, padZ: Int): Arr3d = { throw new IllegalArgumentException("pad") }

    def dup: Arr3d = {
        val arrDst = this.mk
        this.iterXyz((elem, x, y, z) => arrDst.update(x, y, z, elem))
        arrDst
    }
    def mk: Arr3d = { new Arr3d(this.numX, this.numY, this.numZ) }
    @inline override def xyzToI(x: Int, y: Int, z: Int): Int = {
        assert(x >= 0 && x < this.numX && y >= 0 && y < this.numY && z >= 0 && z < this.numZ,
            "invalid index of Arr3d")
        // Example: with numX=4 and numY=3, the index (1,2,1) maps to 1·12 + 2·4 + 1 = 21.
        z * this.numY * this.numX + y * this.numX + x
    }
}
