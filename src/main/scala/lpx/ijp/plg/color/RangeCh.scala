/*
 * Turns one RGB slice into a stack of numZ slices, each made by passing every pixel through the
 * converter with that slice's index.
 */
package lpx.ijp.plg.color

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.lib.UtilColorSpace.RgbObj
import lpx.ijp.lib.UtilImg._

class RangeCh(converter: RangeChConverter, numZ: Int) extends ProcSliToStk {
  import ImgC._

  override def titlePostfix = mkTitle("rangeCh", converter.imgTitle)

  override def procSliToStk(ip: ImageProcessor) = {
    require(is(ip), "RGB image required")
    // Pixels are read once up front, so each slice converts from the same source values.
    val arr = Array.ofDim[UtilColorSpace.RgbTuple](ip.getPixelCount)
    (0 until ip.getPixelCount).foreach{ i => arr(i) = RgbObj.get(ip, i) }
    genIst{ acc: IstAccumulator =>
      (0 until numZ).foreach{ z =>
        val ipAtZ = mkRet(ip){ ipAtZ =>
          (0 until ip.getPixelCount).foreach{ j =>
            ipAtZ.set(j, converter.atZ(arr(j), z, numZ))
          }
        }
        // Each slice is labelled with its index.
        acc += (ipAtZ -> z.toString)
      }
    }
  }
}
