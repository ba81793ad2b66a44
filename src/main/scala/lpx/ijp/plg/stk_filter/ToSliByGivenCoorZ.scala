package lpx.ijp.plg.stk_filter

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF._
import lpx.ijp.lib.ProcStkToSli
import lpx.ijp.lib.UtilImg._

/**
 * Create a new slice by sampling each pixel of the stack at the z coordinate given by ipCoorZ
 */
class ToSliByGivenCoorZ(val ipCoorZ: ImageProcessor, val interpolateZ: Boolean, val maxDeltaZ: Int) extends ProcStkToSli {
  def titlePostfix = mkTitle("toSliByGivenCoorZ", interpolateZ, maxDeltaZ)
  
  /**
   * Each output pixel reads the slices at the same pixel index i, so ipCoorZ must match the
   * stack's XY size.
   */
  def procStkToSli(ist: ImageStack): ImageProcessor = {
    val ips = ist2ips(ist)
    assert(sameDim(ips.head, ipCoorZ), "XY dimension mismatch")
    mkRet(ips.head) { ipDst =>
      // iterate over pixels in the sli
      for (i <- 0 until ipDst.getPixelCount) {
        // Get the intensity at coorXY(i) and coorZ(i)
        // Set to NaN when the rounded z is outside the stack
        val dstIntensity = {
          val z = ipCoorZ.getf(i)
          if (interpolateZ) {
            if (z <= 0) {
              ips(0).getf(i)
            } else if (z >= ips.length-1) {
              ips(ips.length-1).getf(i)
            } else {
              // Here 0 < z < ips.length-1, so za is at most ips.length-2 and zb stays inside the
              // stack.
              val (za, zb) = (z.floor.toInt, z.floor.toInt+1)
              val d = z - za
              // Linear blend: for z = 2.25 this gives 0.75 * slice 2 + 0.25 * slice 3.
              ips(za).getf(i) * (1 - d) + ips(zb).getf(i) * d
            }
          } else {
            val iz = z.round
            if (maxDeltaZ >= 1) {
              var result = Float.MinValue
              // Takes the maximum over iz ± maxDeltaZ, with the window clipped to the stack. For
              // iz = 5 and maxDeltaZ = 2, slices 3 to 7 are scanned.
              for (curZ <- math.max(iz - maxDeltaZ, 0) to math.min(iz + maxDeltaZ, ips.length-1)) {
                val intensityAtCurZ = ips(curZ).getf(i)
                if (intensityAtCurZ > result) result = intensityAtCurZ
              }
              if (math.max(iz - maxDeltaZ, 0) > math.min(iz + maxDeltaZ, ips.length-1)) Float.NaN else result
            } else {
              if (iz >= 0 && iz < ips.length) {
                ips(iz).getf(i)
              } else {
                Float.NaN
              }
            }
          }
        }
        ipDst.setf(i, dstIntensity)
      }
    }
  }
}
