/*
 * Pads a 3D array periodically, so an index past one edge continues from the opposite edge.
 * Loop.mk copies a source array into a Loop, whose pad fills a larger array from shifted, wrapped
 * coordinates.
 */
package lpx.ijp.plg.pad_3d

import lpx.ijp.lib.Arr3d
import lpx.ijp.lib.Arr3dWrap

final class Loop(_numX: Int, _numY: Int, _numZ: Int) extends Arr3dWrap(_numX, _numY, _numZ) {
  /**
   * Pad with Loop Mode.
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
    // wraps an index around, also for negative values
    def proc(i: Int, numI: Int): Int = (i % numI + numI) % numI

    proc(z, numZ)*numY*numX + proc(y, numY)*numX + proc(x, numX)
  }
}

object Loop {
  def mk(_arrSrc: Arr3dWrap): Arr3dWrap = {
  	val _arrDst    = new Loop(_arrSrc.numX, _arrSrc.numY, _arrSrc.numZ)
    _arrSrc iterXyz { case (elem, x, y, z) =>
      _arrDst(x, y, z) = elem
    }
    _arrDst
  }
}
