/*
 * Pads a 3D array by reflection that repeats the edge element. Mirror.mk copies a source array
 * into a Mirror, whose pad fills a larger array from shifted, reflected coordinates.
 */
package lpx.ijp.plg.pad_3d

import lpx.ijp.lib.Arr3d
import lpx.ijp.lib.Arr3dWrap

final class Mirror(_numX: Int, _numY: Int, _numZ: Int) extends Arr3dWrap(_numX, _numY, _numZ) {
  /**
   * Pad with Mirror Mode.
   */
  override def pad(padX: Int, padY: Int, padZ: Int): Arr3d = {
    val _arrDst = new Arr3d(numX + (2 * padX), numY + (2 * padY), numZ + (2 * padZ))
    _arrDst iterXyz {
      case (_, x, y, z) =>
        _arrDst(x, y, z) = this(x - padX, y - padY, z - padZ)
    }
    _arrDst
  }

  override def xyzToI(x: Int, y: Int, z: Int): Int = {
    // reflects an out-of-range index back into [0, numI)
    def proc(i: Int, numI: Int): Int = {
      val absI = if (i < 0) -i - 1 else i
      // Odd periods run backward: with numI 4, index 4 gives 4 - 0 - 1 = 3, 5 gives 2 and 8 gives
      // 0 again, while -1 becomes absI 0 and gives 0.
      if (absI / numI % 2 == 1) {
        numI - absI % numI - 1
      } else {
        absI % numI
      }
    }

    proc(z, numZ)*numY*numX + proc(y, numY)*numX + proc(x, numX)
  }
}

object Mirror {
  def mk(_arrSrc: Arr3dWrap): Arr3dWrap = {
  	val _arrDst    = new Mirror(_arrSrc.numX, _arrSrc.numY, _arrSrc.numZ)
    _arrSrc iterXyz { case (elem, x, y, z) =>
      _arrDst(x, y, z) = elem
    }
    _arrDst
  }
}
