/*
 * Wraps a 3D float array so reads outside its bounds return a fixed fill value. Const.mk copies a
 * source array into a new Const, and pad fills a larger Arr3d by reading it at shifted
 * coordinates.
 */
package lpx.ijp.plg.pad_3d

import lpx.ijp.lib.Arr3d
import lpx.ijp.lib.Arr3dWrap

final class Const(_numX: Int, _numY: Int, _numZ: Int, value: Float) extends Arr3dWrap(_numX, _numY, _numZ) {
  /**
   * Pad with Constant..
   */
  override def pad(padX: Int, padY: Int, padZ: Int): Arr3d = {
    val _arrDst    = new Arr3d(numX + (2 * padX), numY + (2 * padY), numZ + (2 * padZ))
    _arrDst iterXyz {
      case (_, x, y, z) =>
        // Shifts by the pad so destination padX reads source 0; with numX 5 and padX 2,
        // destination x 0, 1, 7 and 8 get the fill value.
        _arrDst(x, y, z) = this(x - padX, y - padY, z - padZ)
    }
    _arrDst
  }

  override def apply(x: Int, y: Int, z: Int): Float = {
    if (x < 0 || x >= numX || y < 0 || y >= numY || z < 0 || z >= numZ) {
      value
    } else arr(z*numY*numX + y*numX + x)
  }

  override def update(x: Int, y: Int, z: Int, value: Float): Unit = {
  	assert(x >= 0 && x < numX && y >= 0 && y < numY && z >= 0 && z < numZ, "invalid index of Const")
  	arr(z*numY*numX + y*numX + x) = value
  }

  // just occupy the place
  override def xyzToI(x: Int, y: Int, z: Int): Int = 0
}

object Const {
  def mk(_arrSrc: Arr3dWrap, value: Float): Arr3dWrap = {
  	val _arrDst    = new Const(_arrSrc.numX, _arrSrc.numY, _arrSrc.numZ, value)
    _arrSrc iterXyz { case (elem, x, y, z) =>
      _arrDst(x, y, z) = elem
    }
    _arrDst
  }
}
