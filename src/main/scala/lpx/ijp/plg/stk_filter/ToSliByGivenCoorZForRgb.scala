/*
 * Samples an RGB stack into one slice, taking each pixel from the slice given by the z map at the
 * same position. It either blends two neighbouring slices channel by channel or picks the nearest
 * slice.
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgC._
import lpx.ijp.lib.ProcStkToSli
import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib.UtilColorSpace._

class ToSliByGivenCoorZForRgb(val ipCoorZ: ImageProcessor, val interpolateZ: Boolean) extends ProcStkToSli {
  def titlePostfix = mkTitle("toSliByGivenCoorZForRgb", interpolateZ)
  
  def procStkToSli(ist: ImageStack): ImageProcessor = {
    val ips = ist2ips(ist)
    assert(sameDim(ips.head, ipCoorZ), "XY dimension mismatch")
    mkRet(ips.head) { ipDst =>
      // iterate over pixels in the sli
      for (i <- 0 until ipDst.getPixelCount) {
        // Get the color at coorXY(i) and coorZ(i)
        // z outside the stack is clamped to the first or last slice
        val dstColor = {
          val z = ipCoorZ.getf(i)
          if (interpolateZ) {
            if (z <= 0) {
              ips(0).get(i)
            } else if (z >= ips.length-1) {
              ips(ips.length-1).get(i)
            } else {
              // For z = 2.3, za = 2, zb = 3 and d ≈ 0.3, so each channel is 70% of slice 2 plus
              // 30% of slice 3, rounded before repacking.
              val (za, zb) = (z.floor.toInt, z.floor.toInt+1)
              val d = z - za
              val (r0, g0, b0) = RgbObj.int2bytes(ips(za).get(i))
              val (r1, g1, b1) = RgbObj.int2bytes(ips(zb).get(i))
              val newR = (r0 * (1 - d) + r1 * d).round
              val newG = (g0 * (1 - d) + g1 * d).round
              val newB = (b0 * (1 - d) + b1 * d).round
              RgbObj.bytes2int(newR, newG, newB)
            }
          } else {
            // Rounded z is clamped to the stack, so z = -1.6 reads slice 0 and every pixel gets a
            // colour.
            val iz = math.max(math.min(z.round, ips.length - 1), 0)
            ips(iz).get(i)
          }
        }
        ipDst.set(i, dstColor)
      }
    }
  }
}
